/*
 * Lets a logged-in user choose one of their storages and uploads the file or files shared into the
 * app to it. onCreate reads the user key and status from the intent and a provider id from a
 * string resource. It then starts Mytask_storage, which fetches the storage list from the web
 * service on a background thread. That task's onPostExecute finishes on failure, uploads at once
 * when there is exactly one storage, or shows a list whose clicks start the upload. depot_fichier
 * uploads behind a progress dialog, reports the outcome and opens the matching module screen,
 * reading the shared fields list_storage, userkey and _status.
 */
package com.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.craconsulting.R;
import com.norlelix.alerterh.Storage;
import com.norlelix.km.Activity_Archivage;
import com.norlelix.km.MainActivity_KM;
import com.norlelix.ndf.CostListActivity;
import com.norlelix.ndf.NFMainActivity;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Activity_choisir_storage_kn extends Activity {
	depot_fichier depot_task;
	List<Storage> list_storage;
	ListView list_view;
	String userkey;
	String strProviderId = "";
	/**
	 * Stays 0 when the providerId resource does not parse as an integer, and that 0 is then sent
	 * with the storage request.
	 */
	int providerid = 0;
	/**
	 * Copied from the "status" extra: 1 uploads the single Uri in "file_uri", 2 uploads the Uri
	 * list in "file_uri", and 0 uploads nothing.
	 */
	public int _status = 0;
	public ProgressDialog _dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_choisir_storage);

		// Throws if the intent has no extras; the caller must supply "userkey", which the storage
		// request and every upload call send.
		userkey = this.getIntent().getExtras().getString("userkey");
		
		try {
			strProviderId = this.getResources().getString(R.string.providerId);
			providerid = Integer.parseInt(strProviderId);

		} catch (Exception e) {
			Log.i("Error Exception", "Error Exception");
		}

		Mytask_storage mytask_storage = new Mytask_storage();
		list_view = (ListView) findViewById(R.id.list_storage);
		
		_status = getIntent().getExtras().getInt("status");
		
		// Runs after list_view is assigned, because onPostExecute attaches the adapter to it on
		// the UI thread.
		mytask_storage.execute(); // execute storage

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	class Mytask_storage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			WebService mws = new WebService();
			try {
				// récuperer la liste storage bas sur userKey and providerId
				list_storage = mws.getliststorage(userkey, providerid);

				Log.i("list storage", String.valueOf(list_storage));

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.i("setbaseadapter", String.valueOf(list_storage));
			if (list_storage == null) {
				// La liste n'a pas pu être chargée : rien n'est envoyé
				Toast.makeText(getApplicationContext(),
						getString(R.string.UploadFailed), Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if (list_storage.size() == 1) {
				new depot_fichier(list_storage.get(0).getId()).execute();

			} else {

				BaseAdapter adapter = new StorageAdapter();
				list_view.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// The adapter shows list_storage in its own order, so the clicked position
						// indexes the same storage.
						int storage = list_storage.get(position).getId();
						new depot_fichier(storage).execute();

					}
				});
			}
		}
	}

	/**
	 * Uploads to the storage id given at construction. uploaded starts true so that, for status 2,
	 * each file's result can be ANDed into it.
	 */
	class depot_fichier extends AsyncTask<Void, Void, Void> {
		int storage = 0;
		boolean uploaded = true;

		public depot_fichier(int storage) {
			this.storage = storage;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Freezes the current orientation during the upload, so a rotation does not recreate
			// the activity while the dialog is on screen.
			lockScreenOrientation();
			String dialogTitle = getString(R.string.share_dialogTitle2);
			String dialogMsg = getString(R.string.share_dialogText);
			_dialog = ProgressDialog.show(Activity_choisir_storage_kn.this,
					dialogTitle, dialogMsg);
			_dialog.setCancelable(false);
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					depot_task.cancel(true);
					finish();
				}
			});
			_dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WebService mws = new WebService();
			// The application's type value is passed unchanged to every upload call.
			int type = ((MyCompanyFiles) getApplication()).getType();

			if (_status == 2) {

				ArrayList<Uri> file_uri = getIntent()
						.getParcelableArrayListExtra("file_uri");
				// The non-short-circuit &= still makes every call, so the remaining files are sent
				// after one fails; results true, false, true leave uploaded false. An empty list
				// leaves it true.
				for (Parcelable uri : file_uri) {
					Uri uritmp = (Uri) uri;
					uploaded &= mws.Depot_ndf_rk(userkey, storage + "", new File(
							uritmp.getPath()), type);
				}
			} else if (_status == 1) {
				Uri imageUri = getIntent().getExtras().getParcelable(
						"file_uri");
				uploaded = mws.Depot_ndf_rk(userkey, storage + "", new File(
						imageUri.getPath()), type);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Dismissed before either exit path so the dialog does not outlive the activity.
			_dialog.dismiss();
			if (_status == 0) { // aucun fichier partagé : rien n'a été envoyé
				finish();
				return;
			}
			Toast.makeText(getApplicationContext(),
					getString(uploaded ? R.string.FileUploaded : R.string.UploadFailed), Toast.LENGTH_SHORT)
					.show();
			Intent mI = new Intent();
			// Status 2 returns to NFMainActivity and closes the running CostListActivity; status 1
			// returns to MainActivity_KM and closes Activity_Archivage only if one exists.
			if (_status == 2) {
				mI.setClass(Activity_choisir_storage_kn.this, NFMainActivity.class);
				CostListActivity.getInstance().finish();
			} else if (_status == 1) {
				mI.setClass(Activity_choisir_storage_kn.this, MainActivity_KM.class);
				if (Activity_Archivage.getInstance() != null)
					Activity_Archivage.getInstance().finish();
			}
			startActivity(mI);
			finish();

		}

		/**
		 * Any orientation other than portrait, including undefined, is locked as landscape.
		 */
		private void lockScreenOrientation() {
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		private void unlockScreenOrientation() {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	/**
	 * Backs the list with list_storage, which is only attached once the list is non-null and has
	 * more than one entry.
	 */
	class StorageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list_storage.size();
		}

		@Override
		public Object getItem(int position) {
			return list_storage.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the storage id, not the position.
			return list_storage.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = getLayoutInflater().inflate(R.layout.item_list_storage,
					parent, false);
			TextView storage = (TextView) v.findViewById(R.id.storage);

			storage.setText(list_storage.get(position).getName());
			return v;

		}

	}

}
