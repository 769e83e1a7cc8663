/*
 * Shows a recent-activity list for the connected user and offers to download the files it names.
 * onCreate reads three intent extras: the connection JSON, the account type and, for customers, a
 * provider ID. It then starts MyAsyncTask. The task pins the screen orientation and shows a
 * cancellable progress dialog. In the background it fetches either the provider or the customer
 * activity list from the web service, then hands the result to loadListActivity. loadListActivity
 * either binds an ActivityAdapter or reports a lost connection. Tapping a row whose action
 * contains "File" asks for confirmation before a DownloadFile is started.
 */
package com.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Activity;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ActivityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Deserialised from the connectData extra; its user key is passed to both web service calls in
	 * doInBackground.
	 */
	WSConnection _connectData;
	/**
	 * The list currently bound to the ListView; onItemClick indexes it by row position, so it must
	 * stay in step with the adapter.
	 */
	List<Activity> _activity = null;
	/**
	 * Filled by doInBackground; it stays null if the web service call throws on the first load,
	 * which sends loadListActivity down the lost-connection path.
	 */
	List<Activity> _listActivity = null;
	ListView _activityList;
	String _type;
	/**
	 * Kept as a string and parsed to an int only inside doInBackground; it is set only when the
	 * type is CUSTOMER.
	 */
	String _providerID;
	ProgressDialog dialog;
	/**
	 * Row chosen in onItemClick, saved so the dialog's button listener reads the same entry after
	 * the dialog is shown.
	 */
	int _position;
	/**
	 * Held so the progress dialog's cancel listener can cancel this task.
	 */
	MyAsyncTask task = null;

	// ----------------------------------------------------------------------
	// Methods

	/**
	 * OnCreate Method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		Bundle extras = getIntent().getExtras();
		String connectData = extras.getString("connectData");
		_type = extras.getString("type");
		// Gson rebuilds the WSConnection from JSON, so the connectData extra must hold a
		// serialised WSConnection.
		_connectData = gson.fromJson(connectData, WSConnection.class);
		// Any type other than PROVIDER takes the customer branch in doInBackground, which is the
		// branch that needs this provider ID.
		if (_type.equalsIgnoreCase("CUSTOMER")) {
			_providerID = extras.getString("providerID");
		}
		task = new MyAsyncTask();
		task.execute();
	}

	/*
	 * 
	 * Asynchronous Task based on a ProgressDialog
	 */
	public class MyAsyncTask extends AsyncTask<Void, Integer, List<Activity>> {

		// ----------------------------------------------------------------------
		// Methods

		/**
		 * OnPreExecute Method
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Fixes the current orientation so that a rotation cannot recreate the activity while
			// the dialog and task are running; onPostExecute restores sensor orientation.
			lockScreenOrientation();
			dialog = ProgressDialog.show(ActivityActivity.this,
					getString(R.string.title_activity_activity),
					getString(R.string.Loading));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Once the task is cancelled, AsyncTask calls onCancelled instead of
					// onPostExecute, so the list is never loaded and the screen closes.
					task.cancel(true);
					finish();

				}
			});
			dialog.show();
		}

		/**
		 * Cleared by onCancelled and read once, at the start of doInBackground.
		 */
		private volatile boolean running = true;

		/**
		 * OnCancelled Method
		 */
		@Override
		protected void onCancelled() {
			running = false;
		}

		/**
		 * DoInBackground Method
		 */
		@Override
		protected List<Activity> doInBackground(Void... params) {
			if (running == true) {
				WebService webService = new WebService();
				if (_type.equalsIgnoreCase("PROVIDER")) {
					try {
						_listActivity = webService.getPActivity(
								_connectData.getUserKey(), 50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						_listActivity = webService.getCActivity(
								_connectData.getUserKey(),
								Integer.parseInt(_providerID), 50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Returns whatever the call left in the field: the fetched list, or null when the
				// call threw on a first load.
				return _listActivity;
			} else {
				return null;
			}
		}

		/**
		 * OnPostExecute Method
		 */
		@Override
		protected void onPostExecute(List<Activity> result) {
			// Runs on the UI thread, so it can dismiss the dialog and touch views.
			dialog.dismiss();
			unlockScreenOrientation();
			loadListActivity(result);
		}

		private void lockScreenOrientation() {
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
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
	 * Load activity function
	 */
	private void loadListActivity(List<Activity> result) {
		// A null result means the fetch failed or was skipped; an empty list still binds an empty
		// adapter.
		if (result != null) {
			_activity = result;
			_activityList = (ListView) findViewById(R.id.activityList);
			ActivityAdapter activityAdapter = new ActivityAdapter(this,
					_activity);
			_activityList.setAdapter(activityAdapter);
			_activityList.setOnItemClickListener(this);
		} else {
			WSTools tools = new WSTools();
			tools.lostConnection();
		}
	}

	/**
	 * Click item function
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows without an action, or whose action lacks the substring "File" (for example
		// FolderCreated), ignore taps.
		if (_activity.get(position).getAction() != null) {
			if (_activity.get(position).getAction().indexOf("File") != -1) {
				_position = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ActivityActivity.this);
				builder.setPositiveButton("Oui",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The element URL is passed as both of the first two arguments,
								// followed by the element title and the application context.
								DownloadFile downloadFile = new DownloadFile(_activity
										.get(_position).getElementURL(),
										_activity.get(_position)
												.getElementURL(), _activity
												.get(_position)
												.getElementTitle(),
										getApplicationContext());
								try {
									downloadFile.getFile();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

							}
						});
				builder.setNegativeButton("Non",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
							}
						});
				// The prompt reads the title through _position, which was set above before the
				// dialog was built.
				builder.setMessage("Souhaitez-vous télécharger le fichier: \""
						+ _activity.get(_position).getElementTitle() + "\" ?");
				builder.show();
			}
		}
	}

	/**
	 * Option item menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow, enabled in onCreate, closes this screen.
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Create option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
}
