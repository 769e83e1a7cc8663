/*
 * Adapts two name arrays into one list, folder names first, then file names, each drawn with its
 * own row layout. getCount, getItem and getItemViewType all split positions at the folder count,
 * so a position below foldersLen is a folder and the rest index into the file array.
 */
package com.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activity.craconsulting.R;

public class FilesAdapter extends BaseAdapter {

	private static final int T_FOLDERS = 0;
	private static final int T_FILES = 1;
	
	LayoutInflater _inflater;
	String[] _files;
	String[] _folders;
	int filesLen;
	int foldersLen;
	
	public FilesAdapter(Context context, String[] filesName, String[] foldersName){
		_inflater = LayoutInflater.from(context);
		this._files = filesName;
		this._folders = foldersName;
		// A null array counts as empty, so the list still shows the other kind of entry.
		if (this._files != null) {
			this.filesLen = this._files.length;
		} else {
			this.filesLen = 0;
		}
		if (this._folders != null) {
			this.foldersLen = this._folders.length;
		} else {
			this.foldersLen = 0;
		}
		
		
	}

	@Override
	public int getCount() {
		return filesLen + foldersLen;
	}

	@Override
	public Object getItem(int index) {
		if(index < foldersLen)
			return _folders[index];
    
		// With 2 folders and 3 files, index 3 maps to _files[1]; an index at or beyond getCount
		// throws ArrayIndexOutOfBoundsException.
		return _files[index - foldersLen];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	    
	@Override
	public int getItemViewType(int index) {

		
		if(index < foldersLen)
			return T_FOLDERS;
		
		return T_FILES;
	}

	
	/***************************************************************/
	/******************************* VIEWHOLDER ********************/
	/***************************************************************/
	private class ViewHolder {
		TextView FolderName;
		TextView FileName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = new ViewHolder();
	    int type = getItemViewType(position);

	    // Folder rows use the app's item_list_folders layout; file rows use the platform two-line
	    // item layout and fill only its first text view.
	    if(type == T_FOLDERS){
	        convertView = _inflater.inflate(R.layout.item_list_folders, null);
	        holder.FolderName= (TextView)convertView.findViewById(R.id.listFolderName);
	    } else{
	        convertView = _inflater.inflate(android.R.layout.simple_expandable_list_item_2, null);
	        holder.FileName = (TextView)convertView.findViewById(android.R.id.text1);
	    }
	    convertView.setTag(holder);   

	    String name = (String) getItem(position);
	    if(type == T_FOLDERS){
	        holder.FolderName.setText(name);
	    } else{
	        holder.FileName.setText(name);
	    }

	    return convertView;
	}
}
