/*
 * Reads the user's push settings from the web service on start and writes them back on every
 * switch change. Both run through SettingsTask, and its result goes to showSettings. showSettings
 * sets the switches and mirrors the values into the dataAppFile preferences. The switches get
 * their listener only in showSettings, so no save can fire before the first load succeeds.
 */
package com.activity.main;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.activity.base.BaseActivity;
import com.activity.base.PushUserInfo;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

/*
 * shows the user's three notification switches and saves each change
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	WSConnection _connectData;
	String _type;
	/**
	 * Filled only for CUSTOMER sessions, from the providerID extra; for any other type it stays 0.
	 */
	int _providerID;
	SharedPreferences _prefs;
	Switch _download, _upload, _news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_settings);
		Gson gson = new Gson();
		_connectData = gson.fromJson(getIntent().getExtras().getString("connectData"), WSConnection.class);
		_type = getIntent().getExtras().getString("type");
		if (_type.equalsIgnoreCase("CUSTOMER")) {
			_providerID = Integer.parseInt(getIntent().getExtras().getString("providerID"));
		}
		_prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);
		_download = (Switch) findViewById(R.id.download_switch);
		_upload = (Switch) findViewById(R.id.upload_switch);
		_news = (Switch) findViewById(R.id.news_switch);
		new SettingsTask(false).execute();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A change to any of the three switches sends one save carrying all three current states.
		new SettingsTask(true).execute();
	}

	// shows the settings and keeps them in the preferences MenuActivity reads
	private void showSettings(PushUserInfo info) {
		// The listeners are detached while the values are set, because setChecked would otherwise
		// call onCheckedChanged and start another save.
		_download.setOnCheckedChangeListener(null);
		_upload.setOnCheckedChangeListener(null);
		_news.setOnCheckedChangeListener(null);
		_download.setChecked(info.getDownload());
		_upload.setChecked(info.getUpload());
		_news.setChecked(info.getNews());
		_download.setOnCheckedChangeListener(this);
		_upload.setOnCheckedChangeListener(this);
		_news.setOnCheckedChangeListener(this);
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putBoolean("Download", info.getDownload());
		editor.putBoolean("Upload", info.getUpload());
		editor.putBoolean("News", info.getNews());
		// apply stores the three flags asynchronously under the keys Download, Upload and News.
		editor.apply();
	}

	// reads the settings from the web service, or saves the switches there
	private class SettingsTask extends AsyncTask<Void, Void, PushUserInfo> {
		private final boolean _save;
		/**
		 * These are read when the task is built on the UI thread, so a save sends the switch
		 * states as they were at the change.
		 */
		private final boolean _allowDownload = _download.isChecked();
		private final boolean _allowUpload = _upload.isChecked();
		private final boolean _allowNews = _news.isChecked();

		SettingsTask(boolean save) {
			_save = save;
		}

		@Override
		protected PushUserInfo doInBackground(Void... params) {
			WebService webService = new WebService();
			// "PROVIDER" in any letter case selects the provider variant. A save also returns
			// settings, and these are shown the same way as a load's.
			boolean provider = _type.equalsIgnoreCase("PROVIDER");
			try {
				if (_save)
					return webService.setPushUserSettings(provider, _providerID, _connectData.getUserKey(), _allowDownload, _allowUpload, _allowNews);
				return webService.getpushusersettings(provider, _connectData.getUserKey(), _providerID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An exception leaves null, which onPostExecute reports as a lost connection.
			return null;
		}

		@Override
		protected void onPostExecute(PushUserInfo result) {
			if (result != null)
				showSettings(result);
			else
				new WSTools().lostConnection();
		}
	}
}
