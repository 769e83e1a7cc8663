/*
 * Lists a user's contacts by full name and opens a detail screen for the tapped one. onCreate
 * decodes the connection and account type from the intent extras, parses a provider ID for
 * customers and starts MyAsyncTask. The task stores the fetched contacts in the shared _contact
 * field instead of returning them. onPostExecute reads that field, and loadListContact builds one
 * "first last" string per contact for a simple ArrayAdapter. A tap serialises the matching Contact
 * to JSON and passes it to ContactActivityChild.
 */
package com.activity.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Contact;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ContactActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	WSConnection _connectData;
	List<Contact> _contact = null;
	ListView _contactList;
	/**
	 * Parallel to _contact: index i holds the display name of contact i, so a row position also
	 * indexes _contact.
	 */
	String[] _contactNameList;
	String _type;
	/**
	 * Stays 0 unless the type is CUSTOMER; Integer.parseInt in onCreate throws if that extra is
	 * not an integer string.
	 */
	int _providerID;
	ProgressDialog dialog;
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
		setContentView(R.layout.activity_contact);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		String connectData = getIntent().getExtras().getString("connectData");
		_type = getIntent().getExtras().getString("type");
		_connectData = gson.fromJson(connectData, WSConnection.class);
		if (_type.equalsIgnoreCase("CUSTOMER")) {
			_providerID = Integer.parseInt(getIntent().getExtras().getString(
					"providerID"));
		}
		task = new MyAsyncTask();
		task.execute();
	}

	/**
	 * Load contact function
	 */
	private void loadListContact(List<Contact> result) {
		if (result != null) {
			// Example: first name A and last name B give "A B"; a null part is rendered as the
			// text "null" by string concatenation.
			_contactNameList = new String[result.size()];
			for (int i = 0; i < result.size(); i++) {
				_contactNameList[i] = result.get(i).getFirstname() + " "
						+ result.get(i).getLastname();
			}

			// _contactList was looked up in doInBackground, so this relies on the task having
			// reached that lookup.
			_contactList.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, _contactNameList));
			_contactList.setOnItemClickListener(this);
		} else {
			// A null list means the fetch threw or the task skipped its work.
			Log.w("Contact", "Null");
			WSTools tools = new WSTools();
			tools.lostConnection();
		}
	}

	/*
	 * 
	 * Asynchronous Task based on a ProgressDialog
	 */
	public class MyAsyncTask extends AsyncTask<Void, Void, Void> {

		// ----------------------------------------------------------------------
		// Methods

		/**
		 * OnPreExecute Method
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockScreenOrientation();
			dialog = ProgressDialog.show(ContactActivity.this,
					getString(R.string.title_activity_contact),
					getString(R.string.Loading));
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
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
		protected Void doInBackground(Void... params) {
			if (running == true) {
				WebService webService = new WebService();
				_contactList = (ListView) findViewById(R.id.contactList);
				if (_type.equalsIgnoreCase("PROVIDER")) {
					try {
						_contact = webService.getPContact(_connectData
								.getUserKey());
					} catch (Exception e) {
						e.printStackTrace();
						Log.w("CONTACTTASK", "Failed to load Contacts", e);
						// Returning early leaves _contact as it was (null on the first load),
						// which loadListContact treats as a lost connection.
						return null;
					}
				} else {
					try {
						_contact = webService.getCContact(
								_connectData.getUserKey(), _providerID);
					} catch (Exception e) {
						// There is no early return here, but the outcome is the same: _contact
						// keeps its earlier value.
						e.printStackTrace();
					}
				}
			}
			// Results travel through _contact, so the task's own result is always null.
			return null;
		}

		/**
		 * OnPostExecute Method
		 */
		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			unlockScreenOrientation();
			// Reads the field written in doInBackground; AsyncTask runs onPostExecute only after
			// doInBackground has finished.
			loadListContact(_contact);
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
	 * Click item function
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Gson gson = new Gson();
		Intent intent = new Intent(this, ContactActivityChild.class);
		// The contact is sent as JSON under the "contact" key, which ContactActivityChild decodes
		// with Gson.
		intent.putExtra("contact", gson.toJson(this._contact.get(position)));
		startActivity(intent);
	}

	/**
	 * Option item menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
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
