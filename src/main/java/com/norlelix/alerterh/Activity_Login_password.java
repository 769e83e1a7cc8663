/*
 * Collects an email and password, checks the email's shape, then posts both as JSON through the
 * shared Volley queue. The reply is mapped onto WSConnection, and testConnexion judges success
 * from its message. On success it saves or clears the remembered credentials. It then adds the
 * user key and either the alert details or the shared file to the intent chosen in onCreate, opens
 * that screen and finishes. onStop cancels every request tagged with this activity.
 */
package com.norlelix.alerterh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.base.Activity_choisir_storage_kn;
import com.activity.craconsulting.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.tools.RememberedPassword;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Customer login before a send: an HR alert (isAlerteRH true: its PDF goes to
 * Activity_choisir_storage) or a payroll file in EXTRA_STREAM (isAlerteRH false: it goes to
 * Activity_choisir_storage_kn).
 */
public class Activity_Login_password extends Activity {

	//****************Identifie l'alerte courante
	String strAlertRhId = "";
	/**
	 * The alert id and type come from the launching intent and are passed on unchanged when
	 * isAlerteRH is true.
	 */
	String typeAlerteRh = "";
	boolean isAlerteRH = false;
	/**
	 * Target of a successful login: onCreate picks it from isAlerteRH and testConnexion fills its
	 * extras.
	 */
	Intent intent;
	EditText _email = null;
	EditText _pwd = null;
	CheckBox _remember = null;
	SharedPreferences _prefs = null;
	private Button valider;
	private AlertDialog.Builder _builder ;
	/**
	 * Last connection reply; its user key goes into the target intent.
	 */
	private WSConnection _connection;
	private RequestQueue _requestQueue;
	private Gson _gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getActionBar().setIcon(android.R.color.transparent);
		this.setContentView(R.layout.activity_activity_login_password);
		this.getActionBar().hide();
		Log.v("Activity_Login_password onCreate ","Début");
		// The application hands out one queue shared by all screens; requests here are tagged with
		// this activity so onStop can cancel them.
		_requestQueue = ((MyCompanyFiles)getApplication()).getVolleyRequestQueue();

		//****************Recupere l'alerte (ou le fichier de variables de paie)
		Intent intent = this.getIntent();
		isAlerteRH = intent.getBooleanExtra("isAlerteRH", false);
		strAlertRhId = intent.getStringExtra("strAlertRhId");
		typeAlerteRh = intent.getStringExtra("type_Alerte_RH");
		Log.e("Activity_Login_password onCreate", "isAlerteRH = " + isAlerteRH + " strAlertRhId = " + strAlertRhId);
		//******************Autorise le reseau dans le UI thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		//******************Intent vers la liste des stockage
		if (isAlerteRH)
			this.intent = new Intent(this, Activity_choisir_storage.class);
		else
			this.intent = new Intent(this, Activity_choisir_storage_kn.class);

		_email = (EditText)this.findViewById(R.id.email);
		_pwd = (EditText)this.findViewById(R.id.mdp);
		_remember = (CheckBox)this.findViewById(R.id.remember);
		valider = (Button) findViewById(R.id.alerte_valider);
		valider.setEnabled(true);
		valider.setClickable(true);
		_prefs = this.getSharedPreferences("dataAppFile", MODE_PRIVATE);

		String email =  _prefs.getString("email","");
		String password =  RememberedPassword.read(_prefs);
		_email.setText(email);
		_pwd.setText(password);
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);
		// A stored email means credentials were remembered last time, so the box starts ticked.
		if (email.length()>0){
			_remember.setChecked(true);
		}
		valider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled only while connect runs; connect enables it again before returning,
				// though the request itself completes later.
				valider.setEnabled(false);
				valider.setClickable(false);
				connect();
			}
		});
		Log.v("Activity_Login_password onCreate ","Fin");
	}

	private void connect() {

		Log.v("Activity_Login_password connect ","Début");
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

		Log.v("Activity_Login_password connect ","Fin");
		valider.setEnabled(true);
		valider.setClickable(true);
	}

	public void volleyPostConnexion(Boolean provider)
	{
		Log.v("Activity_Login_password volleyPostConnexion ","Début");
		_gson = new Gson();
		VolleyService WS_VS = new VolleyService();
		//Methode POST
		String currentURL = WS_VS.getConnexionUrl(provider);
		final String mail = _email.getText().toString();
		final String MDP = _pwd.getText().toString();
		// Without an explicit method, Volley posts when the JSON body is non-null, which it always
		// is here.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				currentURL, new JSONObject(getParams(mail, MDP)),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.v("Activity_Login_password volleyPostConnexion ","Try");
							// The reply is serialised again with indentation and mapped by Gson
							// onto WSConnection; a parse failure is only logged.
							_connection = _gson.fromJson(response.toString(4), WSConnection.class);
							testConnexion(_connection);
						} catch (Exception e) {
							Log.v("Activity_Login_password volleyPostConnexion ","catch Exception - "+e);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley calls this on network failures and error statuses; either one
						// shows PopUpLogFailed.
						Log.v("Activity_Login_password volleyPostConnexion ","onErrorResponse - Mot de passe n'est pas bon");
						VolleyLog.e("Error: ", error.getMessage());
						_builder.setMessage(getString(R.string.PopUpLogFailed));
						_builder.show();

					}
				});

		// Adding request to request queue
		jsonObjReq.setTag(this);
		Log.v("Activity_Login_password volleyPostConnexion ","Fin");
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
		Log.v("Activity_Login_password testConnexion ","Début");
		try {
			// An empty message means the login worked; any other message shows PopUpLog.
			if(p_Connection.getMessage().length() == 0)
			{
				/***************si la connexion a réussi***************/
				SharedPreferences.Editor editeur = _prefs.edit();
				// If ticked, the email, the password and the CUSTOMER type are kept for the next
				// visit. If not, the email and password are blanked and the type is removed.
				if(_remember.isChecked())
				{
					editeur.putString("email", _email.getText().toString());
					RememberedPassword.save(editeur, _pwd.getText().toString());
					editeur.putString("type", "CUSTOMER");
				}
				else
				{
					editeur.putString("email", "");
					editeur.putString("password", "");
					editeur.remove("type");
				}
				// commit writes synchronously, so the values are stored before the next screen
				// starts.
				editeur.commit();
				/****************************Envoie des parametres***************************/
				intent.putExtra("userkey", p_Connection.getUserKey());
				if (isAlerteRH) {
					//******************Ajout l'alerte choisie dans l'intent
					intent.putExtra("strAlertRhId", strAlertRhId);
					intent.putExtra("type_Alerte_RH", typeAlerteRh);
					// Puts the PDF path into the same intent, so it must run before startActivity
					// below.
					create_document();
				} else {
					//******************Le fichier des variables de paie
					intent.putExtra("status", 1);
					intent.putExtra("file_uri", (Parcelable) getIntent().getExtras()
							.getParcelable(Intent.EXTRA_STREAM));
				}

				startActivity(intent);
				// Finishing takes the login off the back stack once the next screen is opened.
				this.finish();
			}
			else
			{
				/***************si la connexion a échoué***************/
				_builder.setMessage(getString(R.string.PopUpLog));
				_builder.show();
			}
		} catch (Exception e) {
			Log.v("Activity_Login_password testConnexion ","Catch Exception = "+e);
			e.printStackTrace();
		}

		Log.v("Activity_Login_password testConnexion ","Fin");
	}

	@Override
	protected void onStop()
	{
		// Cancels queued or running requests tagged in volleyPostConnexion, so their callbacks are
		// not delivered to a stopped screen.
		_requestQueue.cancelAll(this);
		super.onStop();
	}

	/**
	 * Builds the alert's PDF for the typed email and puts its path in the target intent. On any
	 * exception only a log line is written and the intent goes on without a path.
	 */
	void create_document(){
		Log.v("Activity_Login_password create_document","Début");
		try {
			Gson gson = new Gson();
			String strDetailAlerte = getIntent().getExtras().getString("ALERTE");

			// The alert arrives as JSON in the ALERTE extra.
			Alerte alerte = gson.fromJson(strDetailAlerte,Alerte.class);
			Uri pdf = alerte.getPdf(_email.getText().toString());
			intent.putExtra("path",pdf.getPath());
			Log.v("Activity_Login_password create_document","Ok = " + pdf);
		}catch (Exception e){
			Log.v("Activity_Login_password create_document","Exception = "+e);
		}

		Log.v("Activity_Login_password create_document","Fin");
	}
}
