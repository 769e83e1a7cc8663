/*
 * Signs a user in before a scanned document is deposited, then hands the result to the
 * storage-choice screen. onCreate reads the deposit id, document type and scanned page from the
 * incoming intent, pre-fills the saved credentials and builds the outgoing intent. The validate
 * button runs connect, which checks the fields and posts them through Volley; testConnexion then
 * reads the server answer, stores or clears the remembered login and completes the intent. A
 * second path, MyAsyncTask, logs in by email and password hash on a background thread. Both
 * success paths add the user key, the deposit id and, through create_document, the document path,
 * then start the next screen and finish.
 */
package com.norlelix.depot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.craconsulting.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.norlelix.geniusscan.model.Page;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.tools.RememberedPassword;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WSConnectionH;
import com.norlelix.ws.v1.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Activity_Login_password_dp extends Activity implements View.OnClickListener {

	//****************Identifiants Google Analitycs
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Reused as the parameter bundle of the analytics event logged in onCreate.
	 */
	Bundle bundle;
	//****************Identifie le depot courant
	String strDepotId = "";
	/**
	 * Numeric form of strDepotId, left at 0 when the extra is missing or empty.
	 */
	int depotId = 0;
	/**
	 * Intent to Activity_choisir_storage_dp, built in onCreate and filled with extras by both
	 * login paths before it is started.
	 */
	Intent intent;
	Storage_dp storage_dp;
	EditText _email = null;
	EditText _pwd = null;
	CheckBox _remember = null;
	SharedPreferences _prefs = null;
	Button _custImageB = null;
	private Button valider;
	/**
	 * "CUSTOMER" or "PROVIDER", set by onClick; it is stored in preferences when the login is not
	 * remembered.
	 */
	private String _type;
	/**
	 * Dialog builder for error messages; connect replaces it with a fresh one on each attempt.
	 */
	private AlertDialog.Builder _builder ;
	private WSConnection _connection;
	private RequestQueue _requestQueue;
	private Gson _gson;
	private String _guid;
	private String _providerId;
	private Page page;
	public static final String EXTRA_PAGE = "page";
	private String path;
	private String _userType;
	//******************Email et mot de passe haché pour la connexion par hash
	String passwordhash,email;
	//******************Contient le resultat de service, quand l'internat reussi
	private String userkey;
	//******************Type de document passé du premier
	String typeDoc;
    /**
     * The incoming intent must carry extras, since getExtras() is dereferenced directly for the
     * deposit id and document type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
        this.setContentView(R.layout.activity_activity_login_password);
        this.getActionBar().hide();
		Log.v("Activity_Login_password_dp onCreate ","Début");
		// The queue is taken from the application object, which must be a MyCompanyFiles or the
		// cast throws.
		_requestQueue = ((MyCompanyFiles)getApplication()).getVolleyRequestQueue();

		//****************Envoie des informations à GA
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.CONTENT,"Dépôt de documents");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		//****************Recupere la page qu'on vient de scanner
		page = getIntent().getParcelableExtra(EXTRA_PAGE);
		//****************Recupere l'id du depot
		Intent intent = this.getIntent();
		strDepotId = intent.getExtras().getString("strDepotId");

		//****************Recuper le type du document
		typeDoc = intent.getExtras().getString("TYPE_DOC");
		// Integer.parseInt throws on non-numeric text, so a present deposit id must be digits
		// only.
		if (!(strDepotId == null || strDepotId.isEmpty())) {
			//****************Le depot est sous forme int
			depotId = Integer.parseInt(strDepotId);
		}
		Log.e("Activity_Login_password_dp onCreate", "str_fichier_image = " + getIntent().getExtras().getString("URI_IMAGE"));
		Log.e("Activity_Login_password_dp onCreate", "strDepotId = " + strDepotId);
		//******************Autorise le reseau dans le UI thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		//******************Intent vers la liste des stockage
		this.intent = new Intent(this, Activity_choisir_storage_dp.class);

	    // The document type is forwarded unchanged to the storage screen.
	    this.intent.putExtra("TYPE_DOC", typeDoc);

		_email = (EditText)this.findViewById(R.id.email);
		_pwd = (EditText)this.findViewById(R.id.mdp);
		_remember = (CheckBox)this.findViewById(R.id.remember);
		valider = (Button) findViewById(R.id.alerte_valider);
		valider.setEnabled(true);
		valider.setClickable(true);
		// "dataAppFile" holds the remembered email, password and account type that testConnexion
		// writes.
		_prefs = this.getSharedPreferences("dataAppFile", MODE_PRIVATE);


		email =  _prefs.getString("email","");
		String password =  RememberedPassword.read(_prefs);
		_email.setText(email);
		_pwd.setText(password);
		passwordhash="";
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);
		// A saved email means the user chose to be remembered last time, so the box starts
		// checked.
		if (email.length()>0){
			_remember.setChecked(true);
		}
		valider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// An empty passwordhash sends the click to the Volley login; otherwise the hash
				// login runs in MyAsyncTask. Both branches disable the button first so a second
				// tap cannot start another attempt.
				if (passwordhash.equals("")) {
					valider.setEnabled(false);
					valider.setClickable(false);
					connect();
				}else {
					valider.setEnabled(false);
					valider.setClickable(false);
					(new MyAsyncTask()).execute();
				}
			}
		});
		Log.v("Activity_Login_password_dp onCreate ","Fin");
	}
	/**
	 * Sets the account type before connect, so the later preference write records which kind of
	 * user signed in.
	 */
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.connectionCustomer:
				_type = "CUSTOMER";
				valider.setEnabled(false);
				valider.setClickable(false);
				connect();
				break;
			case R.id.connectionProvider:
				_type = "PROVIDER";
				valider.setEnabled(false);
				valider.setClickable(false);
				connect();
				break;
		}


	}

	private void connect() {

		Log.v("Activity_Login_password_dp connect ","Début");
		String mail = _email.getText().toString();
		String mdp = _pwd.getText().toString();
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(mail);
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);
		if(!m.matches())
		{
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		}
		else if(mail.length() != 0 && mdp.length() != 0){
			try {
				if (_type == "PROVIDER")
					volleyPostConnexion(true);	
				else
					volleyPostConnexion(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else 
		{
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		}
			
		Log.v("Activity_Login_password_dp connect ","Fin");
		// The request is queued asynchronously, so the button is enabled again right after
		// sending, before the server answers.
		valider.setEnabled(true);
		valider.setClickable(true);
	}
	
	public void volleyPostConnexion(Boolean provider)
	{
		Log.v("Activity_Login_password_dp volleyPostConnexion ","Début");
		_gson = new Gson();
		VolleyService WS_VS = new VolleyService();
		//Methode POST
		String currentURL = WS_VS.getConnexionUrl(false);
		final String mail = _email.getText().toString();
		final String MDP = _pwd.getText().toString();
		// Volley sends a request that has a JSON body as a POST; the body is {"email": ...,
		// "password": ...} built by getParams.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				currentURL, new JSONObject(getParams(mail, MDP)),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.v("Activity_Login_password_dp volleyPostConnexion ","Try");
							VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));
							// The JSON object is turned back into text so Gson can map it onto
							// WSConnection; a parse failure is only logged and leaves the screen
							// as it is.
							_connection = _gson.fromJson(response.toString(4), WSConnection.class);
							testConnexion(_connection);
						} catch (Exception e) {
							Log.v("Activity_Login_password_dp volleyPostConnexion ","catch Exception - "+e);
							Log.v("Activity_Login_password_dp volleyPostConnexion ","catch Exception - Mot de passe n'est pas bon" + e);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP errors show the login-failed dialog.
						Log.v("Activity_Login_password_dp volleyPostConnexion ","onErrorResponse - Mot de passe n'est pas bon");
						VolleyLog.e("Error: ", error.getMessage());
						_builder.setMessage(getString(R.string.PopUpLogFailed));
						_builder.show();

					}
				});

		// Adding request to request queue
		jsonObjReq.setTag(this);
		Log.v("Activity_Login_password_dp volleyPostConnexion ","Fin");
		_requestQueue.add(jsonObjReq);
	}
	
	 private Map<String, String> getParams(String mail, String MDP)
	    {
	        Map<String, String> params = new HashMap<String, String>();

	        params.put("email", mail);
	        params.put("password", MDP);

	        return params;
	    }
	
	private void testConnexion(WSConnection p_Connection) 
    {
    	Log.v("Activity_Login_password_dp testConnexion ","Début");
			try {
				// The server signals success with an empty message, and any other message is shown
				// as a generic login error; a null message throws here and lands in the catch,
				// which only logs.
				if(p_Connection.getMessage().length() == 0)
				{
					/***************si la connexion a réussi***************/
					Log.v("Activity_Login_password_dp testConnexion ","Try - Si la connexion a réussi");
					SharedPreferences.Editor editeur = _prefs.edit();
					Gson _gson = new Gson();
					Log.v("Activity_Login_password_dp testConnexion ","Try - On serialize les données à envoyer à la nouvelle activité");
					_gson.toJson(p_Connection);

					// Remembering stores the email, the password through RememberedPassword and
					// the type "CUSTOMER"; otherwise the saved email and password are blanked and
					// the current _type is stored.
					if(_remember.isChecked())
					{
						Log.v("Activity_Login_password_dp testConnexion ","Try - _remember.isChecked()");
						if (_email == null)
							Log.v("Activity_Login_password_dp testConnexion ","Try - email IS NULL ");
						else
							Log.v("Activity_Login_password_dp testConnexion ","Try - email = "+_email.getText().toString());

						if (p_Connection == null)
							Log.v("Activity_Login_password_dp testConnexion ","Try - p_Connection IS NULL ");
						else
							Log.v("Activity_Login_password_dp testConnexion ","Try - p_Connection IS NOT NULL ");



						editeur.putString("email", _email.getText().toString());
						RememberedPassword.save(editeur, _pwd.getText().toString());
						editeur.putString("type", "CUSTOMER");
					}
					else
					{
						Log.v("Activity_Login_password_dp testConnexion ","Try - _remember.isChecked False");
						editeur.putString("email", "");
						editeur.putString("password", "");
						editeur.putString("type", _type);
					}


					// commit writes synchronously, so the preferences are saved before the next
					// screen starts.
					editeur.commit();
				/****************************Envoie des parametres***************************/
					//******************Ajout le depot choisi dans l'intent
					Log.v("Activity_Login_password_dp testConnexion ","Try - strDepotId = "+strDepotId);
					// The user key and deposit id travel to the storage screen; create_document
					// then adds the document path.
					intent.putExtra("userkey", p_Connection.getUserKey());
					intent.putExtra("strDepotId", strDepotId.toString());
					create_document();

					startActivity(intent);
					this.finish();
				}
				else
				{
					/***************si la connexion a échoué***************/
					Log.v("Activity_Login_password_dp testConnexion ","Try - p_Connection.getMessage().length() != 0");
					_builder.setMessage(getString(R.string.PopUpLog));
					_builder.show();
				}
			} catch (Exception e) {
				Log.v("Activity_Login_password_dp testConnexion ","Catch Exception = "+e);
				e.printStackTrace();
			}

		Log.v("Activity_Login_password_dp testConnexion ","Fin");
    }

	@Override
	protected void onStop()
	{
		// volleyPostConnexion tags its requests with this activity, so leaving the screen drops
		// any pending login and its callback.
		_requestQueue.cancelAll(this);
		super.onStop();
	}

	/**
	 * Reads the "DEPOT" extra as JSON, maps it to Depot and copies its PDF path into the outgoing
	 * intent under "path".
	 */
	void create_document(){
		Log.v("Activity_Login_password_dp create_document","Début");
		Log.v("Activity_Login_password_dp create_document","Eto ovana");
		try {
			Gson gson = new Gson();
			String strDetailDepot = getIntent().getExtras().getString("DEPOT");

			Depot depot = gson.fromJson(strDetailDepot,Depot.class);
			Log.v("Activity_Login_password_dp create_document","before depot = "+depot.toString());
			Uri pdf = depot.getPdf();
			if (pdf == null)
			Log.v("Activity_Login_password_dp create_document","pdf is NULL ");
			else
			Log.v("Activity_Login_password_dp create_document","pdf is NOT NULL = "+pdf);
			intent.putExtra("path",pdf.getPath());
			Log.v("Activity_Login_password_dp create_document","Ok");
		}catch (Exception e){
			Log.v("Activity_Login_password_dp create_document","Exception = "+e);
		}

		Log.v("Activity_Login_password_dp create_document","Fin");
	}

	/**
	 * Hash login run off the UI thread; onPreExecute fixes the screen orientation so a rotation
	 * does not recreate the activity during the call.
	 */
	class MyAsyncTask extends AsyncTask<Void,Void,Void> {
		private volatile boolean running = true;
		/**
		 * Cleared by doInBackground on any failure; onPostExecute reads it on the UI thread to
		 * choose between finishing and the error dialog.
		 */
		boolean password_good = true ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockScreenOrientation();
		}
		@Override
		protected void onCancelled() {
			running = false;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			WebService mWebService = new WebService();
			try
			{
				Log.e("email", email);
				// The hash login call runs here, on the task's background thread, with the email
				// and hash held in the activity's fields.
				WSConnectionH p_ConnectionH = mWebService.getCConnection_Par_Hash(email, passwordhash);
				Log.e("key",p_ConnectionH.getUserKey());
				userkey = p_ConnectionH.getUserKey();
				intent.putExtra("userkey", userkey);
				Log.v("Activity_Login_password_dp MyAsyncTask ","doInBackground - strDepotId = "+strDepotId);
				intent.putExtra("strDepotId", strDepotId.toString());
				// An empty key counts as a failed login: the thrown exception skips starting the
				// next screen and clears password_good.
				if (userkey.equals("")){
					throw new Exception();
				}
				create_document();
				// On success the storage screen is started and this activity finished from the
				// background thread, before onPostExecute runs.
				startActivity(intent);
				finish();

			} catch (Exception e) {
				e.printStackTrace();
				password_good = false;
				Log.e("exception",e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(password_good){
				finish();

			}
			else {
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}
			
		}
		private void lockScreenOrientation() {
			int currentOrientation = getResources().getConfiguration().orientation;
			// Locks to whichever orientation is current, portrait or landscape.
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
}
