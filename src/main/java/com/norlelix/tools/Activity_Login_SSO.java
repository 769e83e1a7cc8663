/*
 * Signs a customer in by email and password and then opens WebViewActivity at an address that
 * depends on the SSO type given in the starting intent. onCreate fills the form from the
 * dataAppFile preferences; a tap on the button goes either to connect, which checks the fields and
 * posts them with Volley, or to MyAsyncTask, which logs in by email and password hash on a worker
 * thread. A successful Volley response reaches testConnexion, which saves or clears the remembered
 * login and picks the WebView target: a MEG redirect fetched over HTTP, an Isanet URL carrying a
 * hash, or the intent's URL plus the user key. onStop cancels the Volley requests tagged with this
 * activity.
 */
package com.norlelix.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.craconsulting.R;
import com.activity.main.WebViewActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WSConnectionH;
import com.norlelix.ws.v1.WebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Activity_Login_SSO extends Activity {
	

	// URL de la WebView
	String webViewUrl = "";
	
	// Pour le SSO
	Intent intent;
	/**
	 * Set by MyAsyncTask from the hash login and forwarded to the WebView as the userkey extra.
	 */
	private String userkey;
	
	//Login Hash
    String email;
    /**
     * Set to empty in onCreate; the button handler calls connect while it is empty and runs the
     * hash login otherwise.
     */
    String passwordhash;


	//Declaration des EDIT TEXT
	EditText _email = null;
	EditText  _pwd = null;
	
	// Recupere les parametres stocke (dataAppFile)
	SharedPreferences _prefs = null;
	
	//Checkbox remember
	CheckBox _remember = null;
	
	// Alert Dialog pour la validation du formulaire
	private AlertDialog.Builder _builder;
	
	//Connection
	private WSConnection _connection;
	
	//Serialisation JSON
	private Gson _gson;
	
	private RequestQueue _requestQueue;
	
	private Button valider;
	
	
	// type de SSO (MEG, Isanet, autre)
	private String _typeSSO;
	private String _type;
	/**
	 * Appended to the text hashed in getIsanetUrl.
	 */
	private String _shareKey = "YOUR_SHARE_KEY";
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		this.getActionBar().setIcon(android.R.color.transparent);

		setContentView(R.layout.activity_activity_login_password);
	            
	    this.getActionBar().hide();
	    
	    Log.v("Activity_Login_SSO ","onCreate D\u00e9but");
	    
	    // The application object must be a MyCompanyFiles for this cast; requests added to this
	    // queue are cancelled in onStop.
	    _requestQueue = ((MyCompanyFiles)getApplication()).getVolleyRequestQueue();
		
		Intent intent = getIntent();
		// Both extras are read without checks: getExtras must not be null, and a missing type
		// leaves _typeSSO null, which makes testConnexion throw at its first comparison.
		webViewUrl = intent.getExtras().getString("WEB_VIEW");
		_typeSSO =intent.getExtras().getString("type");
		
		// Permits everything on this thread, network access included, so blocking calls such as
		// the HTTP GET in getMegRedirectUri are not rejected when they run on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		//on cree un intent 
		this.intent = new Intent(this, WebViewActivity.class);
				
		// Recuperer les Edites Text
	    _email = (EditText) findViewById(R.id.email);
		_pwd = (EditText) findViewById(R.id.mdp);
		_remember=(CheckBox) findViewById(R.id.remember);
		valider = (Button) findViewById(R.id.alerte_valider);
		
		valider.setEnabled(true);
		valider.setClickable(true);
		
		// Remplir les Edit Text avec les valeurs qui existent dans dataAppFile
		_prefs = getSharedPreferences("dataAppFile",MODE_PRIVATE);
		email = _prefs.getString("email", "");
		// Paired with RememberedPassword.save in testConnexion.
		String password = RememberedPassword.read(_prefs);
		_pwd.setText(password);
		this._email.setText(email);
		
		this.passwordhash="";
		// The email is stored only when Remember was checked at the last successful login and
		// blanked otherwise, so a non-empty value ticks the box again.
		if(email.length() > 0){
				_remember.setChecked(true);
			}
		
		//Validation du formulaire
		valider.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				
				// Both branches disable the button first to block repeat taps; connect turns it
				// back on when it returns.
				if (passwordhash.equals("")){
					valider.setEnabled(false);
					valider.setClickable(false);
					connect();
				}
				else {
					valider.setEnabled(false);
					valider.setClickable(false);
					MyAsyncTask task = new MyAsyncTask();
					task.execute();
				}

				
			}
		});
		
		Log.v("Activity_Login_SSO", " onCreate Fin");
	}
	
	private void connect() {
		
		Log.v("Activity_Login_SSO ","connect D\u00e9but");
		
		// Recuperer ce qui a ete rentre dans les Edies text
		String email = this._email.getText().toString();
		String pwd = this._pwd.getText().toString();
		
		// verifier le champs email
		Pattern p = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m = p.matcher(email);
		boolean matchFoundEmail = m.matches();
	
		// _builder is created here and reused by the Volley error callback and by testConnexion,
		// so connect has to run before either of them shows a message.
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);

		// Si le champs email n'est pas bon
		if (!matchFoundEmail) {
			_builder.setMessage(this.getString(R.string.PopUpLogMail));
			_builder.show();
		} else if ((email.length() == 0) || (pwd.length() == 0)) {
			//Si le champs mot de passe n'est pas rentre
			_builder.setMessage(this.getString(R.string.PopUpLog));
			_builder.show();
		} else {
			try {
				//Si les champs sont bons
				volleyPostConnexion(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Log.v("Activity_Login_SSO ","connect Fin"); 
		
		// The button comes back as soon as the request is queued; the outcome arrives later
		// through the Volley callbacks.
		valider.setEnabled(true);
		valider.setClickable(true);
	}
	
	
	/*
	 * \u00e9mulation de post
	 */
	public void volleyPostConnexion(Boolean p_PopUp) {

		// Sends the credentials as a JSON body built by getParams; with a non-null body, Volley's
		// JsonObjectRequest uses POST. The response is parsed into WSConnection and handed to
		// testConnexion, while an HTTP or network error shows PopUpLogFailed.
		Log.v("Activity_Login_SSO ","volleyPostConnexion D\u00e9but");
		
		this._gson = new Gson();
		String l_url = new VolleyService().getConnexionUrl(false);
		Log.e("Activity_Login_SSO ","volleyPostConnexion l_url = " + l_url);
		
		JsonObjectRequest l_jsonRequest = new JsonObjectRequest(l_url,
				new JSONObject(this.getParams(_email.getText().toString(), _pwd.getText()
						.toString())),

						// Reponse
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject p_jsonResponse) {
						
						try {
							
							Log.v("Activity_Login_SSO ","volleyPostConnexion Try");
							// toString(4) pretty-prints the JSON before Gson parses it; a parse
							// failure is only logged, so the user gets no message.
							VolleyLog.v("Response:%n %s", _gson.fromJson(p_jsonResponse.toString(4), WSConnection.class));
							_connection = _gson.fromJson(p_jsonResponse.toString(4),
									WSConnection.class);
							testConnexion(_connection);

						} catch (Exception e) {
							Log.v("Activity_Login_SSO ","volleyPostConnexion catch Exception - " + e);
							Log.v("Activity_Login_SSO ","volleyPostConnexion catch Exception - Mot de passe n'est pas bon" + e);
							e.printStackTrace();
						}
					}
				},

				new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.v("Activity_Login_SSO ","volleyPostConnexion onErrorResponse - Mot de passe n'est pas bon");
					VolleyLog.e("Error: ", error.getMessage());
					_builder.setMessage(getString(R.string.PopUpLogFailed));
					_builder.show();
				}

				}); 

		// Set the tag on the request.
		l_jsonRequest.setTag(this);

		// The request's tag is this activity, which is what cancelAll(this) in onStop matches.
		Log.v("Activity_Login_SSO ","volleyPostConnexion Fin");
		// Ajouter la requete \u00e0 la RequestQueue.
		_requestQueue.add(l_jsonRequest);
	}
	
	/**
	 * The keys email and password become the field names of the JSON body.
	 */
	private Map<String, String> getParams(String p_Email,
			String p_MotDePasse) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("email", p_Email);
		params.put("password", p_MotDePasse);
		
		return params;
	}
	
	/**
	 * An empty message from the service counts as success; a non-empty one shows PopUpLog. A null
	 * message or a null _typeSSO throws inside the try and is only logged, so the screen stays
	 * open.
	 */
	private void testConnexion(WSConnection p_Connection) {
		
		Log.v("Activity_Login_SSO ","testConnexion D\u00e9but");
		try {
			if (p_Connection.getMessage().length() == 0) {
				//Si la connexion a r\u00e9ussi....
				
				Log.v("Activity_Login_SSO ","testConnexion Try - Si la connexion a r\u00e9ussi");
			/*
			 * 	Remplir la variable "dataAppFile" et enregistrer les logins
			 */
				
			// Editer les donn\u00e9es dans la variable dataAppFile
			SharedPreferences.Editor editor = _prefs.edit();
				
			Gson gson = new Gson();
				
			Log.v("Activity_Login_SSO ","testConnexion Try - On s\u00e9rialize les donn\u00e9es \u00e0 envoyer \u00e0 la nouvelle activit\u00e9");
			gson.toJson(p_Connection);

			// Si la case \u00e0 cocher Remember a \u00e9t\u00e9 coch\u00e9e, alors on enregistre les login
			if (_remember.isChecked()) {	
				// With Remember checked the email and password are kept and type is set to
				// CUSTOMER; otherwise the email is blanked so the next onCreate leaves the box
				// unticked.
				editor.putString("email", _email.getText().toString());
				RememberedPassword.save(editor, _pwd.getText().toString());
				editor.putString("type", "CUSTOMER");
			}else{
				Log.v("Activity_Login_SSO ","testConnexion Try - _remember.isChecked False");
				editor.putString("email", "");
				editor.putString("password", "");		
			}
				
			//Enregistrement
			editor.apply();
			//etape suivante
			if (_typeSSO.equals("MEG")){
				// MEG: the user key is exchanged for a session token; a non-empty token becomes a
				// redirect through getMegRedirectUri, and an empty one falls back to the URL from
				// the starting intent.
				String session_token = new WebService().connectionMegSSO(Integer.parseInt(this.getString(R.string.providerId)), p_Connection.getUserKey());
				if (!session_token.equals("")){
					String redirect_uri = this.getMegRedirectUri(session_token);
					this.intent.putExtra("WEB_VIEW", redirect_uri);}
				else {
					this.intent.putExtra("WEB_VIEW", webViewUrl);
				}
			}else if (_typeSSO.equals("Isanet")){
				// Isanet: the whole target, hash included, comes from getIsanetUrl.
				String redirect_uri= this.getIsanetUrl(p_Connection.getUserKey());
				this.intent.putExtra("WEB_VIEW", redirect_uri);
			}
				
			else{
				// Any other type keeps the intent's URL and passes the user key as a separate
				// extra.
				this.intent.putExtra("userkey", p_Connection.getUserKey());
				this.intent.putExtra("WEB_VIEW", webViewUrl);
			}
			//on lance l'activity
			this.startActivity(this.intent);
			//Fin de l'activity
			this.finish();
				
			}
			else {
				//Popup
				Log.v("Activity_Login_SSO ","testConnexion Try - p_Connection.getMessage().length() != 0");
				_builder.setMessage(this.getString(R.string.PopUpLog));
				_builder.show();}
			}catch (Exception e) {
				Log.v("Activity_Login_SSO ","testConnexion Catch Exception = " + e);
				e.printStackTrace();
			}
			
			Log.v("Activity_Login_SSO ","testConnexion Fin");
		}
		
		/**
		 * Issues a blocking GET on the MEG sign-on path with the session token and returns the
		 * response body as the redirect address. Lines are joined with no separator, so a body
		 * made of the lines ab and cd yields abcd. An IOException returns webViewUrl instead.
		 */
		private String getMegRedirectUri(String session_token) {
			String result = "";
			// The sign-on's base URL is the system property meg.sso.url (default https://mon-expert-en-gestion.fr/).
			String uri = System.getProperty("meg.sso.url", "https://mon-expert-en-gestion.fr/") + "cas/meg/oauthSignOn?session_token="+session_token;
			InputStream response = null;
			try {
			
				HttpGet httpGet = new HttpGet(uri);
				
				httpGet.addHeader("content-type", "application/json");
	
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpresponse = httpclient.execute(httpGet);
				response =httpresponse.getEntity().getContent();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(response));
				//La réponse est lue ligne par ligne
				String line;

				while((line = reader.readLine()) != null) {
						result += line;
				}
	
			}
			catch (IOException e) {
				e.printStackTrace();
				return this.webViewUrl;
			}
			Log.e("result : ",result);
			return result;
		}
		
		/**
		 * Builds the Isanet target: the service's value, the current day formatted as yyyyMMdd and
		 * _shareKey are concatenated and hashed with MD5. If connectionIsanetSSO throws,
		 * redirect_uri stays null and string concatenation writes it as the text null.
		 */
		private String getIsanetUrl(String p_UserKey){
			int l_providerId = Integer.parseInt(this.getResources().getString(R.string.providerId));
			WebService WS = new WebService();
			String redirect_uri= null;
			
		
				try {
					redirect_uri = WS.connectionIsanetSSO(l_providerId, p_UserKey);
				} catch (Exception e) {
					e.printStackTrace();
				} 
		
			// On hache en MD5 : redirect_uri + DateAAAAMMJJ + shareKey
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
			Date myDate = new Date();
			String textCorrect=redirect_uri+sdfDate.format(myDate)+this._shareKey;
	  		MessageDigest md;
	  		String hash = "";
			try {
				md = MessageDigest.getInstance("MD5");
				md.update(textCorrect.getBytes(), 0, textCorrect.length());
		        byte[] digest = md.digest();
		        final StringBuilder sb1 = new StringBuilder();
		        // b & 0xFF keeps each byte non-negative before hex conversion: byte -1 gives ff
		        // rather than ffffffff, and byte 10 gives a, padded to 0a, so the 16-byte digest
		        // yields 32 hex characters.
		        for (final byte b : digest) {
		            String s = Integer.toHexString(b & 0xFF);
		            while (s.length() < 2)
		                s = "0" + s;
		            sb1.append(s);
		        }
		        //on obtient le hash en hexadécimal. C'est ça que l'on concatenera.
		        hash = sb1.toString();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

	        //l'url est concatenee avec le hash puis le nom d'utilisateur
	        redirect_uri=this.webViewUrl +hash+"&userName="+redirect_uri;

			// The hash goes directly after webViewUrl, followed by &userName= and the service's
			// value.
			return redirect_uri;
		}
		
	/**
	 * Volley does not deliver responses for cancelled requests, so callbacks for this activity's
	 * pending requests never run after it stops.
	 */
	@Override
    protected void onStop()
    {   
        _requestQueue.cancelAll(this);
        super.onStop();
    }
	
	

		/**
		 * Hash login path: the WebService call runs on a worker thread, and password_good records
		 * whether it threw so onPostExecute can act on the result.
		 */
		class MyAsyncTask extends AsyncTask<Void, Void, Void> {

			private volatile boolean running = true;
			
			boolean password_good  = true;
			
		
			@Override
			protected void onPreExecute() {
		
				super.onPreExecute();	
				// On verouille l'\u00e9cran
				lockScreenOrientation();
				 
			}
		
			@Override
			protected void onCancelled() {
		
				running = false;
			}
		
			@Override
			protected Void doInBackground(Void... arg0) {
				
				try {
				WebService WebService = new WebService();		
				Log.e("email",email);
				// Uses the email loaded from preferences in onCreate, not the text in the field,
				// together with passwordhash.
				WSConnectionH connection = WebService.getCConnection_Par_Hash(email, passwordhash);
				userkey=connection.getUserKey();
				// On r\u00e9cup\u00e8re le userKey qu'on envoie vers la WebView
				intent.putExtra("userkey", userkey);
				Log.v("Activity_Login_SSO ", "MyAsyncTask doInBackground - webViewUrl = " + webViewUrl);
				intent.putExtra("WEB_VIEW", webViewUrl);
	            // An empty user key is turned into an exception so the catch marks failure;
	            // otherwise the WebView starts with the userkey and WEB_VIEW extras, and finish
	            // follows.
	            if (userkey.equals(""))
	            	throw new Exception();
	            else
	            
	            // lancer la WebView
	            startActivity(intent);
				
				// fin de l'activity	
				finish();
				}
				
				//recup\u00e8re l'erreur si le mot de passe n'est pas le bon ou s'il n'y a pas de wifi
				catch ( Exception e) {
					// A rejected password and a network failure end up here alike, and both lead
					// to PopUpLog.
					e.printStackTrace();
					Log.e("exception",e.toString());
					password_good=false;
				
				}
				
				return null;
			}
		
			/**
			 * Success closes the activity; failure shows PopUpLog through the _builder created in
			 * connect.
			 */
			@Override
			protected void onPostExecute(Void result) {
				
				super.onPostExecute(result);
				
				// Si la connexion a r\u00e9ussi
				if (password_good){
					finish(); }
					
				else{
				 // pour le pop-up
			    _builder.setMessage(Activity_Login_SSO.this.getString(R.string.PopUpLog)); 
		        
			     _builder.show();}
			}
		
			/**
			 * Pins the requested orientation to the current one, portrait or landscape, while the
			 * login runs.
			 */
			private void lockScreenOrientation() {
		
				if (Activity_Login_SSO.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
					Activity_Login_SSO.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					Activity_Login_SSO.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
			}
		}	
	
	
}
