/*
 * Binds a list of web service Activity records to rows of item_list_activity, one row per record
 * in list order. getView reuses recycled rows through a ViewHolder kept in the view's tag. It then
 * maps each raw action code to a French label and an icon, choosing an icon variant from the
 * author type for downloads, uploads and creations. Date, element title, customer folder and
 * author are copied into the row unchanged. The adapter holds the caller's list by reference, so
 * both share the same records.
 */
package com.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.craconsulting.R;
import com.norlelix.ws.v1.Activity;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {

	// ----------------------------------------------------------------------
	// Variables

	LayoutInflater _inflater;
	/**
	 * Must be non-null, because getCount calls size on it directly.
	 */
	List<Activity> _activityList = null;

	// ----------------------------------------------------------------------
	// Methods

	/**
	 * Constructor - Activity
	 */
	public ActivityAdapter(Context context, List<Activity> activityList) {
		_inflater = LayoutInflater.from(context);
		_activityList = activityList;
	}

	/**
	 * Get Item Count
	 */
	@Override
	public int getCount() {
		return _activityList.size();
	}

	/**
	 * Get Item function
	 */
	@Override
	public Object getItem(int position) {
		return _activityList.get(position);
	}

	/**
	 * Get Item Id function
	 */
	@Override
	public long getItemId(int position) {
		// The row position doubles as the row id.
		return position;
	}

	/**
	 * Get view function
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View cView = null;
		String actionLabel = "";

		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// child views are looked up once and cached in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			cView = _inflater.inflate(R.layout.item_list_activity, null);
			holder.activityListIcon = (ImageView) cView
					.findViewById(R.id.listActivityImage);
			holder.activityListType = (TextView) cView
					.findViewById(R.id.listActivityType);
			holder.activityListDate = (TextView) cView
					.findViewById(R.id.listActivityDate);
			holder.activityListName = (TextView) cView
					.findViewById(R.id.listActivityName);
			holder.activityListFolder = (TextView) cView
					.findViewById(R.id.listActivityFolder);
			holder.activityListAuthor = (TextView) cView
					.findViewById(R.id.listActivityAuthor);
			cView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			cView = convertView;
		}

		// A null action leaves the label empty, so no branch below matches and the type text is
		// blank.
		if (_activityList.get(position).getAction() != null) {
			actionLabel = _activityList.get(position).getAction();
		}
		// Each branch replaces the code with a French label that matches no later code, so at most
		// one branch applies. For example, FileUploaded with author type 1 gets the green icon and
		// the label Fichier déposé.
		if (actionLabel.equals("FileDownloaded")) {
			// Author type 1 selects the green download icon; any other value selects the default
			// one.
			if (_activityList.get(position).getAuthorType() == 1) {
				holder.activityListIcon.setImageResource(R.drawable.ic_download_green);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_download);
			}
			actionLabel = "Fichier téléchargé";
		}
		if (actionLabel.equals("FileUploaded")) {
			if (_activityList.get(position).getAuthorType() == 1) {
				holder.activityListIcon.setImageResource(R.drawable.ic_download_green);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_download);
			}
			actionLabel = "Fichier déposé";
		}
		if (actionLabel.equals("FileModified")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_edit);
			actionLabel = "Fichier modifié";
		}
		if (actionLabel.equals("FileDeleted")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_delete);
			actionLabel = "Fichier supprimé";
		}
		// For creations, author type 1 gets the plain add icon and every other type gets the red
		// one.
		if (actionLabel.equals("FolderCreated")) {
			if (_activityList.get(position).getAuthorType() == 1) {
				holder.activityListIcon.setImageResource(R.drawable.ic_add);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_add_red);
			}
			actionLabel = "Dossier créé";
		}
		if (actionLabel.equals("FolderMoved")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_move);
			actionLabel = "Dossier Déplacé";
		}
		if (actionLabel.equals("FolderModified")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_edit);
			actionLabel = "Dossier Modifié";
		}
		if (actionLabel.equals("CustomerCreated")) {
			if (_activityList.get(position).getAuthorType() == 1) {
				holder.activityListIcon.setImageResource(R.drawable.ic_add);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_add_red);
			}
			actionLabel = "Client créé";
		}
		if (actionLabel.equals("FileMoved")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_move);
			actionLabel = "Déplacement du fichier";
		}

		// Codes not listed above fall through unchanged and are shown as the raw string.
		holder.activityListType.setText(actionLabel);
		holder.activityListDate.setText(_activityList.get(position).getDate());
		holder.activityListName.setText(_activityList.get(position)
				.getElementTitle());
		holder.activityListFolder.setText(_activityList.get(position)
				.getCustomerFolder());
		holder.activityListAuthor.setText(_activityList.get(position)
				.getAuthor());

		return cView;

	}

	/**
	 * View holder class
	 */
	private class ViewHolder {
		ImageView activityListIcon;
		TextView activityListType;
		TextView activityListDate;
		TextView activityListName;
		TextView activityListFolder;
		TextView activityListAuthor;
	}
}
