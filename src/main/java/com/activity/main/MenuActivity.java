/*
 * Signed-in home menu that rebuilds a WSConnection from the connectData JSON extra and keeps the
 * account type from the type extra. Each of the five navigation buttons serialises that connection
 * again and passes it with the type, and for customers the providerID, so every child screen gets
 * the same session data. Customers also see the provider name as the title and get a home action
 * back to MainMenuActivity. The disconnect button finishes the screen, and for customers sets
 * RESULT_OK with result DECO first.
 */
package com.activity.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

public class MenuActivity extends BaseActivity implements View.OnClickListener {

	//Déclaration des bouton
	SharedPreferences _prefs = null;
	/**
	 * Parsed once in onCreate and serialised again on each click.
	 */
	private WSConnection _connectData;
	/**
	 * Compared case-insensitively with CUSTOMER in onCreate, in every click and in the home
	 * action, so it must never be null.
	 */
	private String _type;
	/**
	 * Set only for customers; for other types it stays null and is never sent.
	 */
	private String _providerID;
	
	Button _actuality = null;
	Button _activity = null;
	Button _files = null;
	Button _contacts = null;
	Button _settings = null;
	Button _disconnecting = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Suppression du logo de loncre dans l'action bar.
		getActionBar().setIcon(android.R.color.transparent);
		
		//Chargement du layout de la page.
		setContentView(R.layout.activity_menu);		

		//Déclairation des bouton par rapport au XML
		_actuality = (Button)findViewById(R.id.actuality);
		_activity = (Button)findViewById(R.id.activity);
		_files = (Button)findViewById(R.id.files);
		_contacts = (Button)findViewById(R.id.contacts);
		_settings = (Button)findViewById(R.id.settings);
		_disconnecting = (Button)findViewById(R.id.disconnecting);

		//récuppération des data passé et mise en place en paramètre
		Gson gson = new Gson();
		// getExtras() has no null check, so this screen must be started with connectData and type
		// extras, as LoginActivityDepot does.
		String data = this.getIntent().getExtras().getString("connectData");
		_type = this.getIntent().getExtras().getString("type");
		_connectData = gson.fromJson(data, WSConnection.class);
		if(_type.equalsIgnoreCase("CUSTOMER")){
 	  	_providerID = this.getIntent().getExtras().getString("providerID");
 	  }

 	  if(_type.equalsIgnoreCase("CUSTOMER")){
 		  String providerName = getIntent().getExtras().getString("providerName");
 			getActionBar().setTitle(providerName);
 	  }
 	  WebService ws = new WebService();
	    _prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);
	
        Boolean allowDownload =   _prefs.getBoolean("Download",true);
	    Boolean allowNewsRefresh =   _prefs.getBoolean("News",true);
	    Boolean allowUploadFile =   _prefs.getBoolean("Upload",true);

	   
	    // When LoginActivityDepot stored an empty RegId, registration is started again here and
	    // the id read back is not kept.
	    final String regId = _prefs.getString("RegId","");
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			GCMRegistrar.getRegistrationId(this);
		}

		//Gestion des clique Suir les bouton;
		_actuality.setOnClickListener(this);
		_activity.setOnClickListener(this);
		_files.setOnClickListener(this);
		_contacts.setOnClickListener(this);
		_settings.setOnClickListener(this);
		_disconnecting.setOnClickListener(this);			
	}

	@Override
	public void onClick(View v) {

		// Serialised once per click, so whichever screen opens gets the same JSON.
		Gson gson = new Gson();
		String data = gson.toJson(_connectData);
		Intent i;
      
		switch(v.getId()){
		case R.id.actuality:

			i = new Intent(MenuActivity.this, ListNewsActivity.class);  
			i.putExtra("type", _type);        
			i.putExtra("connectData", data);
			if(_type.equalsIgnoreCase("CUSTOMER")){
				i.putExtra("providerID", _providerID);
			}
			startActivity(i);

			break;
		case R.id.activity:

			i = new Intent(MenuActivity.this, ActivityActivity.class);
			i.putExtra("type", _type);        
			i.putExtra("connectData", data);
			if(_type.equalsIgnoreCase("CUSTOMER")){
				i.putExtra("providerID", _providerID);
			}
			startActivity(i);
			break;

		case R.id.files:

			i = new Intent(MenuActivity.this, FilesActivity.class);	
			i.putExtra("type", _type);        	    	 
			i.putExtra("connectData", data);
			// The files screen always opens at folderID 0.
			int folderId = 0;
			i.putExtra("folderID", folderId);
			if(_type.equalsIgnoreCase("CUSTOMER")){
				i.putExtra("providerID", _providerID);
			}
			startActivity(i);
			break;

		case R.id.contacts:			
			i = new Intent(MenuActivity.this, ContactActivity.class);
			i.putExtra("type", _type);        
			i.putExtra("connectData", data);
			if(_type.equalsIgnoreCase("CUSTOMER")){
				i.putExtra("providerID", _providerID);
			}
			startActivity(i);
			break;

		case R.id.settings:

			i = new Intent(MenuActivity.this, SettingsActivity.class);
			i.putExtra("type", _type);        
			i.putExtra("connectData", data);
			if(_type.equalsIgnoreCase("CUSTOMER")){
				i.putExtra("providerID", _providerID);
			}
			startActivity(i);
			break;

		case R.id.disconnecting:
			// Only the extras of this intent matter to setResult; its MainMenuActivity target is
			// never started. The result only reaches a caller that used startActivityForResult,
			// and providers just finish.
			if(_type.equalsIgnoreCase("CUSTOMER")){
				i = new Intent(MenuActivity.this, MainMenuActivity.class);
				i.putExtra("result", "DECO");
				this.setResult(RESULT_OK, i); 				
			}
			finish();  	    	 
			break;
		}

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Only customers get the home action: it starts a new MainMenuActivity and finishes with
		// RESULT_CANCELED; any other type or item goes to the base handling.
		if (_type.equalsIgnoreCase("CUSTOMER")) {
			switch (item.getItemId()) {
			case android.R.id.home:
				Intent i = new Intent(MenuActivity.this, MainMenuActivity.class);
				this.setResult(RESULT_CANCELED); 
				startActivity(i);
				finish();  	    	 
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

}
