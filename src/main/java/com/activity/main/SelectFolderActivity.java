/*
 * Parses the connection and options from the intent, then browses writable folders with
 * LoadFolders. Each successful load replaces the current folder id and its subfolder list
 * together. A tap loads the chosen subfolder, and the send button runs UploadFiles. UploadFiles
 * uploads every shared Uri into whichever folder was loaded last, then reports one combined result
 * and closes the screen.
 */
package com.activity.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.ws.v1.Folder;
import com.norlelix.ws.v1.FolderDataPackageBis;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Last step of a share: lists the writable folders of the firm's space (a tap opens a subfolder)
 * and the button sends the shared file(s) into the folder shown. Extras: status (0 nothing shared,
 * 1 one Uri, 2 an ArrayList of Uri in file_uri), type and connectData.
 */
public class SelectFolderActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Parsed from the connectData JSON extra; its user key authorises every web-service call on
	 * this screen.
	 */
	private WSConnection _connectData;
	private int _status;
	private int _providerId;
	/**
	 * Id of the folder now shown and the target of the upload. Only a successful load sets it, so
	 * it holds 0 until the first reply arrives.
	 */
	private int _folderID;
	/**
	 * Subfolders of the shown folder in list order, so a row position maps straight to a folder.
	 */
	private List<Folder> _subfolders;
	ListView _list;
	ProgressDialog _dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_select_folder);

		_connectData = new Gson().fromJson(getIntent().getExtras().getString("connectData"), WSConnection.class);
		_status = getIntent().getExtras().getInt("status");
		// getFoldersWrite takes providerId 0 for the provider's own space.
		_providerId = "PROVIDER".equals(getIntent().getExtras().getString("type")) ? 0 : Integer.parseInt(getString(R.string.providerId));

		_list = (ListView) findViewById(R.id.select_folder_list);
		_list.setOnItemClickListener(this);
		findViewById(R.id.select_folder_valider).setOnClickListener(this);
		// The first listing asks for folder 0; the title and rows appear only once the reply comes
		// back.
		new LoadFolders().execute(0);
	}

	// Ouvrir un sous-dossier
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The position indexes the list from the last successful load, which also built the
		// adapter rows in the same order.
		new LoadFolders().execute(_subfolders.get(position).getId());
	}

	// Envoyer dans le dossier affiché
	@Override
	public void onClick(View v) {
		// Status 0 means nothing was shared, so the button only closes the screen.
		if (_status == 0) {
			finish();
		} else {
			new UploadFiles().execute();
		}
	}

	class LoadFolders extends AsyncTask<Integer, Void, FolderDataPackageBis> {

		@Override
		protected FolderDataPackageBis doInBackground(Integer... folder) {
			try {
				// Any failure, network or parsing, yields null, and onPostExecute then leaves the
				// current listing untouched.
				return new WebService().getFoldersWrite(_connectData.getUserKey(), folder[0], _providerId);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(FolderDataPackageBis folder) {
			if (folder == null) {
				return;
			}
			// The target id and the row list change together, so the upload target and the rows
			// always describe the same folder.
			_folderID = folder.getFolder().getId();
			_subfolders = folder.getSubfolders();
			String[] names = new String[_subfolders.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = _subfolders.get(i).getName();
			}
			getActionBar().setTitle(folder.getFolder().getName());
			_list.setAdapter(new FilesAdapter(SelectFolderActivity.this, null, names));
		}
	}

	class UploadFiles extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts true and is ANDed with each upload's result, so one failed file makes the whole
		 * send report failure: true, true, false ends false.
		 */
		boolean uploaded = true;

		@Override
		protected void onPreExecute() {
			_dialog = ProgressDialog.show(SelectFolderActivity.this, getString(R.string.share_dialogTitle2), getString(R.string.share_dialogText));
		}

		@Override
		protected Void doInBackground(Void... params) {
			WebService ws = new WebService();
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Status 2 carries a list of Uris; any other status has a single Uri under the same
			// file_uri key.
			if (_status == 2) {
				uris = getIntent().getParcelableArrayListExtra("file_uri");
			} else {
				uris.add(getIntent().getExtras().getParcelable("file_uri"));
			}
			for (Uri uri : uris) {
				// A file Uri's path is used as it is. A content Uri has no usable path, so its
				// bytes are first copied to a local file.
				File file = new File(uri.getPath());
				if ("content".equals(uri.getScheme())) {
					file = copyToCache(uri);
				}
				// The upload goes to the shown folder and passes the providerId resource string,
				// whatever value the listing used.
				uploaded &= ws.sendPostUploadRequest(_connectData.getUserKey(), String.valueOf(_folderID), getString(R.string.providerId), file);
			}
			return null;
		}

		// Un fichier partagé en content:// est copié sous son nom dans le cache de l'application
		private File copyToCache(Uri uri) {
			String name = uri.getLastPathSegment();
			// The display name is preferred; with no cursor or no row, the last path segment stays
			// as the file name.
			Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					name = cursor.getString(0);
				}
				cursor.close();
			}
			File file = new File(getCacheDir(), name);
			try {
				InputStream in = getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns 0 or less. An IOException is only
				// logged, and the File is returned either way with whatever was copied.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return file;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every Uri was tried. It closes the progress dialog,
			// shows the combined result and ends the share.
			_dialog.dismiss();
			Toast.makeText(getApplicationContext(), getString(uploaded ? R.string.FileUploaded : R.string.UploadFailed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
