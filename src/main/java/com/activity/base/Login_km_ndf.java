/*
 * Signs a provider or customer in and forwards files shared from other apps to the next screen.
 * onCreate registers the device with GCM, derives _status from the incoming share action, restores
 * remembered credentials and, when the intent carries extras, tries a GUID login on a background
 * thread. A button click sets _type and calls connect, which checks the fields and posts the
 * credentials with Volley; the reply is parsed into _connection and handed to testConnexion.
 * testConnexion saves or clears the remembered credentials and routes providers to
 * SelectFolderActivity or MenuActivity and customers to Activity_choisir_storage_kn.
 */
package com.activity.base;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.craconsulting.R;
import com.activity.main.ListNewsActivity;
import com.activity.main.MenuActivity;
import com.activity.main.SelectFolderActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.tools.RememberedPassword;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Login_km_ndf extends BaseActivity implements View.OnClickListener {
	// Parameters
	Button _providerCo = null;
	Button _customerCo = null;
	EditText _email = null;
	EditText _pwd = null;
	CheckBox _remember = null;
	SharedPreferences _prefs = null;
	private AlertDialog.Builder _builder = null;
	private String _type = null;

	private WSConnection _connection = null;
	Intent intent = null;

	String email = null;
	String passwordhash = null;

	Button _custImageB = null;
	/**
	 * 0 when nothing was shared, 1 for ACTION_SEND, 2 for ACTION_SEND_MULTIPLE; testConnexion uses
	 * it to choose the next screen and its extras.
	 */
	int _status = 0;

	/**
	 * Set false once a login succeeds.
	 */
	boolean changer = true;
	
	// Volley Service
    private RequestQueue _requestQueue;
    private Gson _gson;
	private String _userType;
	private String _guid;
	private String _providerId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);

		// Volley
        _requestQueue = ((MyCompanyFiles) getApplication()).getVolleyRequestQueue();

		setContentView(R.layout.activity_login);

		// Get GCM Token ID
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		String regId = GCMRegistrar.getRegistrationId(this);
		((MyCompanyFiles) getApplication()).setSend(false);
		// An empty id means the device has no registration yet, so one is requested and the id is
		// read again.
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			regId = GCMRegistrar.getRegistrationId(this);
		}

		// Lifts StrictMode thread checks, so disk and network work on the main thread is neither
		// reported nor blocked.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// récupérer le data envoyer de autre application android
		if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
				&& getIntent().hasExtra(Intent.EXTRA_STREAM)) {
			_status = 2; // insertion multiple fichers
		}
		if (Intent.ACTION_SEND.equals(getIntent().getAction())
				&& getIntent().hasExtra(Intent.EXTRA_STREAM)) {
			_status = 1; // insertion simple fichier
		}
		// end
		_providerCo = (Button) findViewById(R.id.connectionProvider);
		_customerCo = (Button) findViewById(R.id.connectionCustomer);

		_email = (EditText) findViewById(R.id.email);
		_pwd = (EditText) findViewById(R.id.mdp);
		_remember = (CheckBox) findViewById(R.id.remember);

		// testConnexion writes to the same preferences file, so remembered values survive between
		// launches.
		_prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);

		// Load Remember return (cached parameters, if any)
		email = _prefs.getString("email", "");
		String password = RememberedPassword.read(_prefs);

		_pwd.setText(password);
		_email.setText(email);
		
		// connect uses the hashed endpoints only while this is non-empty.
		passwordhash = "";
		if (email.length() > 0)
			_remember.setChecked(true);

		// Sauvegarder GCM Token ID
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString("RegId", regId);
		editor.commit();

		// Activer la condition de clique
		_providerCo.setEnabled(true);
		_providerCo.setClickable(true);
		_customerCo.setEnabled(true);
		_customerCo.setClickable(true);

		// Add Click Listener
		_providerCo.setOnClickListener(this);
		_customerCo.setOnClickListener(this);
		
		// Mode connext without login and password
		if (getIntent().getExtras() != null) {
			_userType = getIntent().getExtras().getString("userType");
			_guid = getIntent().getExtras().getString("MY_GUID");
			_providerId =  getIntent().getExtras().getString("PROVIDER_ID");
			
			// L'appel au service se fait hors du fil de l'interface
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... token) {
					connectWithoutLogin(_userType, _guid, token[0]);
					return null;
				}
			}.execute(regId);
		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons are disabled before connect; connect re-enables them as soon as it returns,
		// which is when the request is queued, not when its reply arrives.
		switch (v.getId()) {
		case R.id.connectionProvider:
			_type = "PROVIDER";
			// Desactiver la condition de clique jusqu'à une autre demande
			_providerCo.setEnabled(false);
			_providerCo.setClickable(false);
			_customerCo.setEnabled(false);
			_customerCo.setClickable(false);
			connect();
			break;
		case R.id.connectionCustomer:
			_type = "CUSTOMER";
			// Desactiver la condition de clique jusqu'à une autre demande
			_providerCo.setEnabled(false);
			_providerCo.setClickable(false);
			_customerCo.setEnabled(false);
			_customerCo.setClickable(false);
			connect();
			break;
		}
	}

	private void connect() {
		String email = _email.getText().toString();
		String pwd = _pwd.getText().toString();
		Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher emailMatcher = emailPattern.matcher(email);

		_builder = new AlertDialog.Builder(Login_km_ndf.this);
		// A null listener means the button only dismisses; the builder is kept in a field so the
		// Volley error listeners and testConnexion reuse it.
		_builder.setPositiveButton("ok", null);
		if (!emailMatcher.matches()) {
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		} else if (email.length() == 0 || pwd.length() == 0) {
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		} else {
			try {
				// isPrv is true for providers and selects the provider endpoint.
				if (_type=="PROVIDER") 
				{
					if (!passwordhash.equals("")) {
						this.volleyPostConnexionH(true);
					} else {
						this.volleyPostConnexion(true);
					}																		
				} else {
					if (!passwordhash.equals("")) {
						this.volleyPostConnexionH(false);
					} else {
						this.volleyPostConnexion(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Runs on every path, including validation failures, so the user can retry.
		_providerCo.setEnabled(true);
		_providerCo.setClickable(true);
		_customerCo.setEnabled(true);
		_customerCo.setClickable(true);
	}
	
	/**
	 * Runs on the background thread started in onCreate. An empty message in the reply means
	 * success, and the serialized connection, user type and provider id go to ListNewsActivity;
	 * any failure is only printed.
	 */
	private void connectWithoutLogin(String userType, String mguid, String regId) {
		try {
			WebService ws = new WebService();
			WSConnection conData = ws.getConnectionGuid(mguid, regId);
			
			if (conData.getMessage().length() == 0) {
				Gson gson = new Gson();
				String json = gson.toJson(conData);
				Intent intent; 
				intent = new Intent(this, ListNewsActivity.class);
				intent.putExtra("PROVIDER_ID", _providerId);
				intent.putExtra("type", userType);
				intent.putExtra("connectData", json);
				startActivity(intent);
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Because the body is non-null, Volley sends this as a POST of the email and typed password to
	 * the URL VolleyService gives for the account type. A reply is parsed into _connection before
	 * testConnexion runs; a transport error shows PopUpLogFailed.
	 */
	public void volleyPostConnexion(Boolean isPrv) {
        _gson = new Gson();
        VolleyService vs = new VolleyService();
        String url = vs.getConnexionUrl(isPrv);
        
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, 
        		new JSONObject(getParams(_email.getText().toString(),_pwd.getText().toString())),	
        		new Response.Listener<JSONObject>() {

        	@Override
        	public void onResponse(JSONObject response) {

        		WSConnection voReponse;
        		try {
        			// toString(4) pretty-prints with four-space indents and can throw
        			// JSONException, which skips testConnexion.
        			voReponse = _gson.fromJson(response.toString(4), WSConnection.class);
        			VolleyLog.v("Response:%n %s", voReponse);
        			String json = response.toString();
        			json = response.toString(4);
        			_connection = _gson.fromJson(response.toString(4), WSConnection.class);
        			Log.e("conncetion", _connection.toString());
        			testConnexion(_connection);
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        }, new Response.ErrorListener() {

        	@Override
        	public void onErrorResponse(VolleyError error) {
        		VolleyLog.e("Error: ", error.getMessage());
        		_builder.setMessage(getString(R.string.PopUpLogFailed));
        		_builder.show();

        	}
        });

        // The tag lets onStop cancel every request this activity queued.
        stringRequest.setTag(this);

        // Adding request to request queue
        _requestQueue.add(stringRequest);
    }
	
	/**
	 * Same flow as volleyPostConnexion, but the URL is built from wsBaseUrl with the
	 * connexionHashed path and passwordhash is sent in place of the typed password.
	 */
	public void volleyPostConnexionH(Boolean isPrv) {
        _gson = new Gson();
        VolleyService vs = new VolleyService();
        String url = (!isPrv)
        		? WebService.wsBaseUrl() + "CustomerService.svc/connexionHashed" :
        		WebService.wsBaseUrl() + "ProviderService.svc/connexionHashed";
        		
        JsonObjectRequest stringRequest = new JsonObjectRequest(url, 
        		new JSONObject(getParams(_email.getText().toString(),passwordhash)),	
        		new Response.Listener<JSONObject>() {

        	@Override
        	public void onResponse(JSONObject response) {

        		WSConnection voReponse;
        		try {
        			voReponse = _gson.fromJson(response.toString(4), WSConnection.class);
        			VolleyLog.v("Response:%n %s", voReponse);
        			String json = response.toString();
        			json = response.toString(4);
        			_connection = _gson.fromJson(response.toString(4), WSConnection.class);
        			testConnexion(_connection);
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	}
        }, new Response.ErrorListener() {

        	@Override
        	public void onErrorResponse(VolleyError error) {
        		VolleyLog.e("Error: ", error.getMessage());
        		_builder.setMessage(getString(R.string.PopUpLogFailed));
        		_builder.show();

        	}
        });

        stringRequest.setTag(this);

        // Adding request to request queue
        _requestQueue.add(stringRequest);
    }
	
	/**
	 * The map keys become the JSON field names of the request body.
	 */
	private Map<String, String> getParams(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();

        params.put("email", email);
        params.put("password", password);

        return params;
    }
	
	private void testConnexion(WSConnection conData)
	{
			try {

			// The server signals success with an empty message; any other text shows PopUpLog.
			if (conData.getMessage().length() == 0) {

				SharedPreferences.Editor editor = _prefs.edit();

				Gson gson = new Gson();
				String json = gson.toJson(conData);

				// Checked: the email, password and type are kept for the next launch. Unchecked:
				// the email and "password" keys are blanked, so onCreate later leaves the box
				// unchecked.
				if (_remember.isChecked()) {
					
					editor.putString("email", _email.getText().toString());
					RememberedPassword.save(editor, _pwd.getText().toString());
					editor.putString("type", _type);
				} else {
					editor.putString("email", "");
					editor.putString("password", "");
				}
				editor.commit();
				@SuppressWarnings("unused")
				String password = _prefs.getString("password", "");
				changer = false;
				// For shared files the login screen finishes before forwarding, so backing out of
				// the folder screen does not return here; with no files it stays below
				// MenuActivity.
				if (_type == "PROVIDER") {
					if (_status == 1) {
						Intent mI = new Intent(Login_km_ndf.this,
								SelectFolderActivity.class);
						mI.putExtra("status", 1);
						mI.putExtra("file_uri", (Parcelable) getIntent().getExtras()
								.getParcelable(Intent.EXTRA_STREAM));
						setResult(RESULT_CANCELED, new Intent());
						finish();
						intent = mI;
					}else if (_status == 2) {
						Intent mI = new Intent(Login_km_ndf.this,
								SelectFolderActivity.class);
						mI.putExtra("status", 2);
						ArrayList<Uri> mArrayUri = getIntent()
								.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						mI.putParcelableArrayListExtra("file_uri", mArrayUri);
						setResult(RESULT_CANCELED, new Intent());
						finish();
						intent = mI;
					}else {
						Intent mI = new Intent(Login_km_ndf.this,
								MenuActivity.class);
						intent = mI;						
					}
					// Added to whichever of the three intents was chosen above.
					intent.putExtra("type", _type);
					intent.putExtra("connectData", json);
	
					startActivity(intent);					
				} else {
					// Customer path: Activity_choisir_storage_kn requires "userkey" and "status"
					// in its extras, and the key comes from the reply stored in _connection.
					Intent mI = new Intent(Login_km_ndf.this,
							Activity_choisir_storage_kn.class);
					mI.putExtra("status", _status);
					mI.putExtra("file_uri", (Parcelable) getIntent()
							.getParcelableExtra("file_uri"));
					mI.putExtra("userkey", _connection.getUserKey());

					mI.putExtra("type", _type);
					mI.putExtra("connectData", json);


					mI.putExtra("providerID", String.valueOf(_providerId));
					mI.putExtra("providerName", getResources().getString(R.string.app_name));
					// These puts replace the "status" and "file_uri" set above, so the shared
					// stream or list reaches the storage screen under the key it reads.
					if (_status == 1) {
						// image
						mI.putExtra("status", 1);
						mI.putExtra("file_uri", (Parcelable) getIntent().getExtras()
								.getParcelable(Intent.EXTRA_STREAM));
						finish();
					} else if (_status == 2) {
						// multiple image
						mI.putExtra("status", 2);
						ArrayList<Uri> mArrayUri = getIntent()
								.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						mI.putParcelableArrayListExtra("file_uri", mArrayUri);

						finish();
					} else if (_status == 0) {
						mI.putExtra("status", 0);

					}
					mI.putExtra("type", _type);
					mI.putExtra("connectData", json);
					startActivity(mI);
				}					
			} else {
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// super inflates BaseActivity's module menu.
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@SuppressWarnings("SameReturnValue")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onStop () {
        // Cancels requests tagged with this activity, so their listeners do not run on a stopped
        // screen.
        _requestQueue.cancelAll(this);
        super.onStop();
    }

}
