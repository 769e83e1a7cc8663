/*
 * Lets the user pick a storage on a remote platform and uploads a local file to it. onCreate reads
 * the file path, alert id, alert type and user key from the intent, then starts Mytask_storage,
 * which fetches the storages for this user and provider. If exactly one storage comes back,
 * depot_fichier uploads to it at once; otherwise the list is shown and a tap starts the upload.
 * Both tasks and the adapter share the activity's fields (list_storage, path, userkey,
 * typeAlerteRh, alertRhId, _dialog). Every finished upload, and every failed fetch, sends the user
 * back to Main_Alerte_RH and closes this screen.
 */
package com.norlelix.alerterh;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Activity_choisir_storage extends Activity {
	// Variables :
	String userkey;
	
	/**
	 * Sent unchanged with the upload as its alert type.
	 */
	String typeAlerteRh = "";
	
	/**
	 * Left null when the fetch throws; onPostExecute takes null as a failed request.
	 */
	List<Storage> list_storage;
		
	ListView list_view;
	
	Mytask_storage task ;
	depot_fichier depot_task;
	
	String strProviderId = "";
	String strAlertRhId = "";
	/**
	 * Stays 0 when no id is passed; any value not above 0 skips the local alert update after
	 * upload.
	 */
	int alertRhId = 0;
	/**
	 * Stays 0 if the providerId resource cannot be parsed, and that 0 is still sent to the web
	 * service.
	 */
	int providerid = 0;
	/**
	 * Path of the local file to upload, read from the intent.
	 */
	String path;
	/**
	 * Shared so that onPostExecute can dismiss the dialog onPreExecute opened.
	 */
	public ProgressDialog _dialog=null;
	
	Alerte alerte;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("Activity_choisir_storage onCreate ", "Début");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_choisir_storage);
		
		getActionBar().setIcon(android.R.color.transparent);
		
		
		Intent intent = getIntent();
		
		path = intent.getExtras().getString("path");
		strAlertRhId = intent.getExtras().getString("strAlertRhId");
		
		// An absent or empty id keeps alertRhId at 0 instead of reaching parseInt.
		if (strAlertRhId != null && !strAlertRhId.equals("") )
			alertRhId = Integer.parseInt(strAlertRhId);
		
		Log.v("Activity_choisir_storage onCreate ", "Try - strAlertRhId = " + strAlertRhId);
		
		typeAlerteRh = intent.getExtras().getString("type_Alerte_RH");
		userkey = intent.getExtras().getString("userkey");
		
		
		Log.v("Activity_choisir_storage onCreate ", "path - " + path);
		Log.v("Activity_choisir_storage onCreate ", "userkey - " + userkey);
		
		// A parse failure is only logged, so the activity still loads the storage list.
		try 
		{
			Log.v("Activity_choisir_storage onCreate ", "try - Début");
			// Recupération du provider Id :
			strProviderId = getResources().getString(R.string.providerId);
			providerid = Integer.parseInt(strProviderId);
			Log.v("Activity_choisir_storage onCreate ", "try - Fin");
		}
		catch (Exception e)
		{
			Log.v("Activity_choisir_storage onCreate ", "Error Exception - "  + e);
		}
		Log.v("Activity_choisir_storage onCreate ", "Before task");
		task = new Mytask_storage();
		
		// The list view is looked up before the task runs because onPostExecute uses it on the UI
		// thread.
		list_view = (ListView) findViewById(R.id.list_storage);
		
		task.execute();
		
		Log.v("Activity_choisir_storage onCreate ", "Fin");
	}

	@Override
	protected void onDestroy() {
		// A screen recreated (turned) loads the list again; the old one's list must not reach it.
		task.cancel(true);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	class StorageAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// Reads list_storage at each call, so the adapter is only attached once the fetch has
			// set it.
			return list_storage.size();
		}

		@Override
		public Object getItem(int position) {
			
			return list_storage.get(position);
		}

		@Override
		public long getItemId(int position) {
			return list_storage.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh and shows only the storage name; the row id is the
			// storage id.
			View view = getLayoutInflater().inflate(R.layout.item_list_storage, parent,false);
			TextView storage = (TextView) view.findViewById(R.id.storage);
			storage.setText(list_storage.get(position).getName());
			
			return view;
		}
		
	}
	class Mytask_storage extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - Début");
			
			WebService ws=new WebService();
			try {
				Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - try Début");
				Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - try userkey = " + userkey + " providerid = " + providerid);
				// Runs off the UI thread; the result lands in the shared field read later by
				// onPostExecute and the adapter.
				list_storage=ws.getliststorage(userkey, providerid);
				Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - try Fin = " + list_storage.toString());
			
			} catch (ClientProtocolException e) {
				Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - ClientProtocolException = " + e);
				e.printStackTrace();
			} catch (IOException e) {
				Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - IOException = " + e);
				e.printStackTrace();
			}
	
			Log.v("Activity_choisir_storage Mytask_storage", "doInBackground - Fin");
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A cancelled AsyncTask skips onPostExecute, so this code only runs for a task that
			// was not cancelled.
			super.onPostExecute(result);
			// The request failed: as the deposit chooser does, the user is told and sent back.
			if (list_storage == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.platform_access_denied), Toast.LENGTH_LONG).show();
				startActivity(new Intent(Activity_choisir_storage.this, Main_Alerte_RH.class));
				finish();
				return;
			}
			Log.i("setbaseadapter", list_storage.toString());
			
			Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - Début");
			
			Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage = " + list_storage.toString());
			
			// With one storage there is nothing to choose, so the upload starts without showing
			// the list.
			if (list_storage.size() == 1)
			{
				Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage = 1");
				
				Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage = 1 and alertRhId = " + alertRhId);
				
				
				// Implémanter le depot fichier.
				new depot_fichier(list_storage.get(0).getId(), alertRhId).execute();
				
			}
			else 
			{
				// An empty result also lands here and shows an empty list with nothing to tap.
				Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - list_storage != 1");
				
				BaseAdapter adapter = new StorageAdapter();
				
				list_view.setAdapter(adapter);
				
				adapter.notifyDataSetChanged();
				
				list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - onItemClick");

						Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - alertRhId" + alertRhId);
						
						// The position indexes the same list_storage the adapter shows, so it maps
						// straight to that storage's id.
						int myStorageId = list_storage.get(position).getId();
						
						Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute onItemClick - alertRhId" + alertRhId);
						
						// Implémanter le depot fichier.
						new depot_fichier(myStorageId, alertRhId).execute();
						
					}		
				});
			}
			
			Log.v("Activity_choisir_storage Mytask_storage", "onPostExecute - Fin");
		}
	}

	class depot_fichier extends AsyncTask<Void, Void, Void> {
		
		int storage;
		int myAlertRhId;
		boolean success;
		
		
		/**
		 * Holds the chosen storage id and alert id for the background upload.
		 */
		public depot_fichier(int id, int myAlertRhId) {
			Log.v("Activity_choisir_storage depot_fichier", "depot_fichier - id = " + id + " myAlertRhId = " + this.myAlertRhId);
			
			this.storage = id;
			this.myAlertRhId = myAlertRhId;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Fixing the current orientation keeps a rotation from recreating the activity while
			// the dialog is shown.
			lockScreenOrientation();
			Log.v("Activity_choisir_storage depot_fichier", "onPreExecute - Début");
			
			_dialog = ProgressDialog.show(Activity_choisir_storage.this, getString(R.string.share_dialogTitle2), getString(R.string.share_dialogText));
			
			// The dialog cannot be cancelled, so the cancel listener below is not reached by a
			// back press.
			_dialog.setCancelable(false); 
			
			_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					depot_task.cancel(true);
					finish();
				}
			});
			
			Log.v("Activity_choisir_storage depot_fichier", "onPreExecute - Fin");		
			
			_dialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
		
			Log.v("Activity_choisir_storage doInBackground ", "myAlertRhId = " + myAlertRhId);
			
			File file = new File(path);
			WebService ws=new WebService();
			// The storage id is sent as text, e.g. 7 becomes "7".
			UploadResult ur = ws.DepotAlerteRH(userkey, storage + "", file , typeAlerteRh);
			// Kept in a field so onPostExecute can choose the success or failure message.
			success = ur.getSuccess();
			
			// Mise à jour de l'alerte si l'id est != 0 ;
			if (myAlertRhId > 0 && ur.getSuccess())
			{
				Log.v("Activity_choisir_storage doInBackground ", "myAlertRhId != 0 = " + myAlertRhId);
				
				// Enregistrer les champs dans l'alerte:
				
				Alerte_Manager_File am = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
								      
				// L'alerte est lue dans le fichier nommé par son id
				alerte = am.get_alerte(myAlertRhId);
				 
				
				Log.v("Activity_choisir_storage doInBackground ", "alerte before = " + alerte);

				// Marks the alert as shared and writes it back through the same manager, only
				// after a successful upload.
				alerte.setIsShared(true);
				
				am.update_alerte(alerte);

				Log.v("Activity_choisir_storage doInBackground ", "alerte after = " + alerte);

			}
			else
				Log.v("Activity_choisir_storage doInBackground ", "myAlertRhId = " + myAlertRhId);
			
			return null;
		
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The toast text depends only on success; in both cases the user is sent back to
			// Main_Alerte_RH.
			_dialog.dismiss();
			
			Toast.makeText(getApplicationContext(), getString(success ? R.string.FileUploaded : R.string.UploadFailed), Toast.LENGTH_SHORT).show();	
			
			Intent intent = new Intent(Activity_choisir_storage.this, Main_Alerte_RH.class);

			Activity_choisir_storage.this.startActivity(intent);
			
			Activity_choisir_storage.this.finish();
		}

		private void lockScreenOrientation()
		{
			// Portrait stays portrait; every other value, square included, is locked to landscape.
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		private void unlockScreenOrientation()
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
}
