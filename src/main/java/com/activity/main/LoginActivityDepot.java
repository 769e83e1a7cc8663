/*
 * Login screen that signs a user in as provider or customer and can pass on files shared into the
 * app. onCreate fills the form from the "dataAppFile" preferences, gets a GCM registration id and
 * stores it under RegId, and records whether the launch was a single or multiple file share. When
 * the launching intent has any extras, it also runs a guid login on an AsyncTask, which opens
 * ListNewsActivity. A button click sets _type and calls connect, which checks the input and posts
 * the credentials through Volley; the response goes to testConnexion, which saves or clears the
 * remembered credentials and starts the next screen with the connection as JSON. onStop cancels
 * every Volley request tagged with this activity.
 */
package com.activity.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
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

public class LoginActivityDepot extends BaseActivity  implements View.OnClickListener{

	//Bouton Prestataire ou client.
	Button _providerCo = null;
	Button _customerCo = null;
	//champs saisie email
	EditText _email = null;
	EditText _pwd = null;
	CheckBox _remember = null;
	SharedPreferences _prefs = null;

	Button _custImageB = null;

	// Gestion du type de connexion  provider ou customer.
	private String _type;
	/**
	 * Created anew by each connect call and reused by the Volley error listener and by
	 * testConnexion, so popups there always use the builder of the attempt that queued the
	 * request.
	 */
	private AlertDialog.Builder _builder; 
	/**
	 * The application's shared Volley queue; requests are tagged with this activity so onStop can
	 * cancel them.
	 */
	private RequestQueue _requestQueue;


	//Valeur des paramètres passé.	
	int _status = 0;
	private Gson _gson;
	private WSConnection _connection;
	
	/**
	 * These three extras are read in onCreate and used only by the guid login path; each may be
	 * null when the launching intent does not carry it.
	 */
	private String _providerId;
	private String _guid;
	private String _userType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Suppression du logo de loncre dans l'action bar.
		getActionBar().setIcon(android.R.color.transparent);
		MyCompanyFiles app = (MyCompanyFiles) getApplication(); 

		//Création de queue de requette
		_requestQueue = app.getVolleyRequestQueue();
		// Chargement du layout de la page.
		setContentView(R.layout.activity_login);

		//Déclaration de récuppeartion de token.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An empty id means the device is not registered yet; the id is read again right after
		// register, and whatever that returns, possibly still empty, is stored under RegId and
		// used for the guid login.
		String regId = GCMRegistrar.getRegistrationId(this);
		app.setSend(false);
		if (regId.equals("")) {
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			regId = GCMRegistrar.getRegistrationId(this);

		}

		//Gestion des exception retoru vers l'API et autre.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// permitAll removes the StrictMode checks for the current thread, the main thread here, so
		// network calls made on it do not throw.
		StrictMode.setThreadPolicy(policy);

		//Réecuppération de d'un paramètre Multiple file
		if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())
				&& getIntent().hasExtra(Intent.EXTRA_STREAM)) {
			// _status stays 0 for a normal launch, becomes 2 for ACTION_SEND_MULTIPLE and 1 for
			// ACTION_SEND, both only with EXTRA_STREAM; testConnexion uses it to forward the
			// shared URIs.
			_status = 2;
		}
		//Réecuppération de d'un paramètre single file
		if (Intent.ACTION_SEND.equals(getIntent().getAction())
				&& getIntent().hasExtra(Intent.EXTRA_STREAM)) {
			_status = 1;
		}

		//Initialisation des élements graphiques.
		_providerCo = (Button)findViewById(R.id.connectionProvider);
		_customerCo = (Button)findViewById(R.id.connectionCustomer);
		_email = (EditText) findViewById(R.id.email);
		_pwd = (EditText) findViewById(R.id.mdp);
		_remember = (CheckBox) findViewById(R.id.remember);
		// Private preference file that MenuActivity also opens to read RegId and its settings
		// flags.
		_prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);

		String email = _prefs.getString("email", "");
		// The password is read through RememberedPassword, matching RememberedPassword.save in
		// testConnexion, not from a plain key.
		String mdp = RememberedPassword.read(_prefs);
		_email.setText(email);
		_pwd.setText(mdp);

		// A saved email means the box was checked at the last successful login, so it starts
		// checked again.
		if(email.length() > 0){
			_remember.setChecked(true);
		}
		SharedPreferences.Editor prefsEditor = _prefs.edit();
		// RegId is written on every launch; MenuActivity reads it and starts registration again
		// when it is empty.
		prefsEditor.putString("RegId", regId);

		prefsEditor.commit();	

		//Gestion des clique Suir les bouton;
		_providerCo.setOnClickListener(this);
		_customerCo.setOnClickListener(this);
		// Any extras at all start the guid login, including the EXTRA_STREAM extras of a share
		// intent.
		if (getIntent().getExtras() != null) {		
			_userType = getIntent().getExtras().getString("userType");   
			_guid = getIntent().getExtras().getString("MY_GUID");
			_providerId = getIntent().getExtras().getString("PROVIDER_ID");
			// L'appel au service se fait hors du fil de l'interface
			new AsyncTask<String, Void, Void>() {
				@Override
				protected Void doInBackground(String... token) {
					// regId is the task's only argument and comes back as token[0].
					connectWithoutLogin(_userType, _guid, token[0]);
					return null;
				}
			}.execute(regId);
		}

	}

	@Override
	public void onClick(View v) {

		// The type must be set before connect, because volleyPostConnexion uses it to pick the URL
		// and testConnexion to pick the next screen.
		switch (v.getId()){
		case R.id.connectionCustomer:
			_type = "CUSTOMER";
			connect();
			break;

		case R.id.connectionProvider:
			_type = "PROVIDER";
			connect();
			break;

		default:
			break;
		}

	}


	private void connect(){

		String email = _email.getText().toString();
		String pwd = _pwd.getText().toString();

		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");

		Matcher m = p.matcher(email);
		_builder = new AlertDialog.Builder(this);

		_builder.setPositiveButton("ok", null);
		// An empty email already fails the pattern, so the next branch is only reached when the
		// password is empty.
		if(!m.matches()){

			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();

		} else if (email.length()==0 || pwd.length()==0){

			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();

		} else{

			// Errors while building or queuing the request are only printed, and the user sees no
			// popup.
			try {
				// == works because _type only ever holds the string literals assigned in onClick,
				// which Java interns; a value from another source would fail this test.
				if(_type == "PROVIDER"){

					volleyPostConnexion(true);

				} else {

					volleyPostConnexion(false);

				}

			} catch (Exception e) {
				e.printStackTrace();	 
			}

		} 
	}
	private void connectWithoutLogin(String type,String guid,String regId){

		// A guid login opens ListNewsActivity, not the screens chosen by testConnexion.
		Intent i = new Intent(LoginActivityDepot.this, ListNewsActivity.class);
		try
		{   
			WSConnection connect = null;
			
				WebService ws = new WebService();
				// A blocking web call; it runs inside the AsyncTask started in onCreate, not on
				// the UI thread.
				connect = ws.getConnectionGuid(guid,regId);
			
			// An empty message counts as success; any other message, or any exception, ends the
			// method with no new screen and no popup.
			if(connect.getMessage().length() == 0){
				Gson gson = new Gson();
				String connectData = gson.toJson(connect);
				i.putExtra("PROVIDER_ID", _providerId);
				i.putExtra("type", type);
				i.putExtra("connectData", connectData);
				startActivity(i);

			}
		}
		catch (Exception e) {
			e.printStackTrace();	    
		}
		
	}

	/**
	 * Mis en place et envoie des enregistrement vers Volley.
	 */
	public void volleyPostConnexion(Boolean provider){

		_gson = new Gson();

		// The login URL depends on the provider flag and comes from VolleyService.
		String url = new VolleyService().getConnexionUrl(provider);

		// Giving a JSONObject body makes Volley send a POST whose JSON holds the current email and
		// password text, built by getParams.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest
				(url, new JSONObject(getParams(_email.getText().toString(),_pwd.getText().toString())), new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// toString(4) only indents the JSON; Gson maps it onto WSConnection once for
					// the log and once for the field.
					VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));
					_connection = _gson.fromJson(response.toString(4), WSConnection.class);
					// Volley calls listeners on the main thread by default, so testConnexion can
					// show dialogs and start activities directly.
					testConnexion(_connection);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyLog.e("Error: ", error.getMessage());
				// Shows the same generic failure popup for any network or HTTP error.
				_builder.setMessage(getString(R.string.PopUpLogFailed));
				_builder.show();
			}
		});

		jsObjRequest.setTag(this);
		_requestQueue.add(jsObjRequest);

	}

	/**
	 * Parameter va être passer à la requete. 
	 */
	private Map<String, String> getParams(String email , String pssword){
		Map<String, String>  params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", pssword);  
		return params;
	}

	/**
	 * Gère l'affiche des donnée rétourné par la requete Volly
	 */
	private void testConnexion (WSConnection connect){

		// MenuActivity stays the target only for a provider with _status 0; every other path below
		// switches to SelectFolderActivity.
		Intent i = new Intent(LoginActivityDepot.this, MenuActivity.class);
		try{
			if(connect.getMessage().length() == 0){

				SharedPreferences.Editor prefsEditor = _prefs.edit();
				Gson gson = new Gson();
				String connectData = gson.toJson(connect);

				// When unchecked, email and the "password" key are blanked and the saved type is
				// left as it was.
				if(_remember.isChecked()){

					prefsEditor.putString("email", _email.getText().toString());
					RememberedPassword.save(prefsEditor, _pwd.getText().toString());
					prefsEditor.putString("type", _type);
				}else{
					prefsEditor.putString("email","");
					prefsEditor.putString("password","");
				}

				// apply writes in the background, unlike the commit in onCreate; the values are
				// already visible to later reads.
				prefsEditor.apply();

				if(_type == "PROVIDER"){
					if(_status == 1){
						i = new Intent(LoginActivityDepot.this, SelectFolderActivity.class);		
						i.putExtra("status", 1);
						// A single share holds one Uri under EXTRA_STREAM and a multiple share an
						// ArrayList, so each status reads it differently but forwards it under
						// file_uri.
						Uri imageURI = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
						i.putExtra("file_uri",imageURI);
						// For a share the activity returns RESULT_CANCELED and finishes, but
						// finish only schedules that, so the startActivity below still runs.
						this.setResult(RESULT_CANCELED, new Intent()); 
						finish();  
					}
					else if(_status == 2){
						i = new Intent(LoginActivityDepot.this, SelectFolderActivity.class);		
						i.putExtra("status", 2);
						ArrayList<Uri> imageList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						i.putParcelableArrayListExtra("file_uri",imageList);
						this.setResult(RESULT_CANCELED, new Intent()); 
						finish();
					}


					// Example: a provider with _status 0 opens MenuActivity with only type and
					// connectData; with _status 2 the intent is SelectFolderActivity with status 2
					// and the URI list.
					i.putExtra("type", _type);
					i.putExtra("connectData", connectData);
					startActivity(i);


				} else{
					// Customers always go to SelectFolderActivity, with status 0 when nothing was
					// shared.
					i = new Intent(LoginActivityDepot.this, SelectFolderActivity.class);									
					if(_status == 1){
						i.putExtra("status", 1);
						Uri imageURI = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
						i.putExtra("file_uri",imageURI);
						this.setResult(RESULT_CANCELED, new Intent()); 
						finish();
					}
					else if(_status == 2){
						i.putExtra("status", 2);
						ArrayList<Uri> imageList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						i.putParcelableArrayListExtra("file_uri",imageList);
						this.setResult(RESULT_CANCELED, new Intent()); 
						finish(); 
					}
					else i.putExtra("status", 0);
					
					i.putExtra("type", _type);
					i.putExtra("connectData", connectData);
					startActivity(i);
				}					
			}
			else{

				// A non-empty message is treated as a failed login and reuses the empty-field
				// popup text.
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();

			}
		}
		catch (Exception e) {
			e.printStackTrace();	    
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop () {
		// Cancelling by tag stops the response callbacks of this activity's requests from running
		// after the screen is stopped.
		_requestQueue.cancelAll(this);
		super.onStop();
	}
	
}
