/*
 * Login screen that authenticates the user against the web service, then sends the customer need
 * passed in by the calling activity. onCreate reads needId and comment from the intent and
 * pre-fills the form from the "dataAppFile" preferences; the validate button runs connect, which
 * checks the input and posts the credentials through the shared Volley queue. A reply with an
 * empty message counts as success: testConnexion saves or clears the remembered login, keeps the
 * user key and starts MyAsyncTask, which sends the need behind a progress dialog.
 */
package com.norlelix.needs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.activity.base.BaseActivity;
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
import com.norlelix.ws.v1.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Activite qui permet la connection au site et d'émettre automatiquement le besoin client saisi précédemment
 *
 */

public class ActivityLoginNeed extends BaseActivity implements View.OnClickListener
{
	EditText _email = null;
	EditText _pwd = null;
	/**
	 * Set to "CUSTOMER" or "PROVIDER" only by onClick; it stays null when the validate button is
	 * used, and is saved with a remembered login.
	 */
	private String 				_type = null;
	/**
	 * needId and comment are taken from the intent in onCreate and passed unchanged to
	 * sendCustomerNeed.
	 */
	int 	needId;
	String 	comment;
	private WSConnection 		_connection = null;
	CheckBox					_remember = null;
	SharedPreferences 			_prefs = null;
	
	private AlertDialog.Builder _builder;
	private Gson 				_gson;
	private RequestQueue 		_requestQueue;
	private Button  			valider;
	String email;
	String passwordhash;
	/**
	 * Key returned by a successful login; testConnexion sets it before starting the task that
	 * reads it in doInBackground.
	 */
	private String 				userKey; 
	int providerId;  // Récupère le providerId à partir des ressources
	
	/**
	 * Instance de la tache asynchrone  {@link MyAsyncTask#MyAsyncTask}
	 */
	MyAsyncTask task = null ;	
	
	/**
	 * Méthode principale de l'activité :
	 *  - écouteurs, services...
	 *  Récupére le besoin transmis dans l'intent (needId, comment)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_activity_login_password);
		getActionBar().hide();
		
		Log.v("ActivityLoginNeed"," onCreate - Début");
		_requestQueue = ((MyCompanyFiles) getApplication()).getVolleyRequestQueue();
		
		// A task instance can only run once, so onPostExecute replaces it after a failed send.
		task = new MyAsyncTask();
		
		// Besoin transmis par l'activité appelante
		Intent myIntent = getIntent();
		// The caller must supply extras: a missing Bundle throws here, and getInt returns 0 when
		// "needId" is absent.
		needId = myIntent.getExtras().getInt("needId");
		comment = myIntent.getExtras().getString("comment");
		// The providerId string resource must be a plain integer, or parseInt throws and the
		// screen fails to open.
		providerId = Integer.parseInt(getResources().getString(R.string.providerId));
		
		
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		
		_email 		= (EditText) findViewById(R.id.email);
		_pwd 		= (EditText) findViewById(R.id.mdp);

		_remember 	= (CheckBox) findViewById(R.id.remember);
		valider 	= (Button) findViewById(R.id.alerte_valider);
		valider.setEnabled(true);
		valider.setClickable(true);
		
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
		email = _prefs.getString("email", "");

		

		// Read back through RememberedPassword, the counterpart of the save done in testConnexion.
		String pwd = RememberedPassword.read(_prefs);

		_email.setText(email);
		_pwd.setText(pwd);

		passwordhash = "";
		
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);


	    // A stored email means the login was remembered last time, so the checkbox starts ticked.
	    if(email.length()>0)
		{
			_remember.setChecked(true);
		}
		
		valider.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while connect runs to stop a second submission from the
				// same tap sequence.
				valider.setEnabled(false);
				valider.setClickable(false);
				
				connect();
				
			}
		});

		Log.v("ActivityLogginNeed"," onCreate - Fin");
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// Both connection-type buttons record the type first, then follow the same path as the
			// validate button.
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
			default:
			break;
		}
	}
	
	/**
	 * Méthode qui vérifie l'email et le mot de passe saisis puis lance la connexion
	 */
	private void connect() 
	{
		Log.v("ActivityLoginNeed","connect - Début");
		String email 		= _email.getText().toString();
		String password 	= _pwd.getText().toString();
		Pattern p 			= Pattern.compile(".+@.+\\.[a-z]+");
		Matcher m 			= p.matcher(email);
		// A fresh builder per attempt so each dialog carries only the current message.
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);
		// An empty email already fails the pattern, so the next branch in practice only catches an
		// empty password.
		if(!m.matches())
		{
			_builder.setMessage(getString(R.string.PopUpLogMail));
			_builder.show();
		}
		else if(email.length()==0 || password.length()==0) 
		{
			_builder.setMessage(getString(R.string.PopUpLog));
			_builder.show();
		}
		else
		{
			try 
			{
				//  On appelle la méthode de connexion => si le type "PROVIDER" est sélectionné-> true ; sinon -> false
				if(_type == "PROVIDER")
				{
					volleyPostConnexion(true);
				}
				else volleyPostConnexion(false);

			}
			catch (Exception e)
			{
			    e.printStackTrace();
			 
			}
		}
		Log.v("ActivityLoginNeed"," conect - Fin");
		 // Volley works asynchronously, so the button is enabled again as soon as the request is
		 // queued, before any reply arrives.
		 valider.setEnabled(true);
		 valider.setClickable(true);
        
	}
	
	 /**
	  * Connection via {@link VolleyService#getConnexionUrl} : l'appli génère une requête de connection sur le site 
	  *  Récupére une chaine JSON au format String selon les réponses 
	  * @param isProvider
	  */
	 public void volleyPostConnexion(Boolean isProvider) 
	 {	
		 Log.v("ActivityLoginNeed"," volleyPostConnexion - Début");
		 _gson  = new Gson();
	     VolleyService service = new VolleyService();
	     String url = service.getConnexionUrl(false);
	     
	     // With a non-null JSON body Volley sends a POST; the body is the email/password map from
	     // getParams, read again from the fields.
	     JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, 
	                new JSONObject(getParams(_email.getText().toString(), _pwd.getText().toString())), 
	                new Response.Listener<JSONObject>() 
	        {       @Override
	                public void onResponse(JSONObject response) 
	                {
	            	 	try
	                	{	
		            	 	Log.v("ActivityLoginNeed"," volleyPostConnexion - Try");
		            	 	// The reply is pretty-printed with an indent of 4 and parsed by Gson,
		            	 	// once for the log and once to keep in _connection.
		            	 	VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class)); // pretty print response
		            	 	_connection = _gson.fromJson(response.toString(4),WSConnection.class);
		            	 	
			            	 testConnexion(_connection);
		
	                 	} 
	                	catch (Exception e)
	                	{
	                		// A reply Gson cannot map, or any error thrown by testConnexion, is
	                		// only logged; no dialog is shown.
	                		Log.v("ActivityLoginNeed"," volleyPostConnexion - catch Exception - " + e);
	                		Log.v("ActivityLoginNeed"," volleyPostConnexion - catch Exception - Mot de passe n'est pas bon" + e);
	                		e.printStackTrace(); 
	                	}
	                }
	            }, new Response.ErrorListener() 
	            { 
	            		@Override
	                public void onErrorResponse(VolleyError error) 
	            		{ 
	            			// Network and HTTP errors end here and show the PopUpLogFailed
	            			// message.
	            			Log.v("ActivityLoginNeed"," volleyPostConnexion - onErrorResponse - Mot de passe n'est pas bon");
	                    	VolleyLog.e("Error: ", error.getMessage());
	                    	_builder.setMessage(getString(R.string.PopUpLogFailed));
	                    	_builder.show();
	                    	
	    					
	            		} });

	        // Tagging with the activity lets onStop cancel this request through cancelAll(this).
	        jsonObjReq.setTag(this);
	        Log.v("ActivityLoginNeed"," volleyPostConnexion - Fin");
	       	_requestQueue.add(jsonObjReq);
	        
	 }
	 /**
	  * Crée la table des paramètres de connexion (email et mot de passe)
	  * @param mail  (String)
	  * @param password (String) mot de passe
	  * @return params
	  */
	 private Map<String, String> getParams(String mail, String password)
	 {
	     Map<String, String>  params = new HashMap<String, String>();  
	     params.put("email", mail);  
	     params.put("password", password);
	    return params;
	 } 	 
	 
	 /**
	  * Si connection réussite alors lance la tache asynchrone {@link ActivityLoginNeed#task}
	  * @param p_Connection
	  */
	 private void testConnexion(WSConnection p_Connection)
	 {
		 Log.v("ActivityLoginNeed"," testConnexion - Début");
		 try 
		 {
			 // An empty message from the server means success and any text means a failed login; a
			 // null message throws and is caught below.
			 if (p_Connection.getMessage().length() == 0) 
			 { 
				 // Si la connexion a réussi
				 Log.v("ActivityLoginNeed"," testConnexion - Try - Si la connexion a réussi");
				 SharedPreferences.Editor editor = _prefs.edit();
				 Gson gson = new Gson();
				 Log.v("ActivityLoginNeed"," testConnexion - Try - On sérialize les données à envoyer à la nouvelle activité");
	             gson.toJson(p_Connection);
	             
				 // Remembering stores email, password and type; unticking overwrites the email and
				 // the "password" key with empty strings.
				 if (_remember.isChecked())  
				 { 
					 Log.v("ActivityLoginNeed"," testConnexion - Try - _remember.isChecked()");
					 if(_email==null)
					 {
						 Log.v("ActivityLoginNeed"," testConnexion - Try - email IS NULL ");
					 }
					 else 
					 {
						 Log.v("ActivityLoginNeed"," testConnexion - Try - email = " + _email.getText().toString());	
					 }
					 
					if(p_Connection==null)
					{
						 Log.v("ActivityLoginNeed"," testConnexion - Try - p_Connection IS NULL ");
					}
					else 
					{
						Log.v("ActivityLoginNeed"," testConnexion - Try - p_Connection OK");	
					}
					
					 editor.putString("email", _email.getText().toString()); 		// Sauvegarde de l'email pour la connection automatique
					 RememberedPassword.save(editor, _pwd.getText().toString()); 	// Sauvegarde du mot de passe, chiffré, pour la connection automatique 
					 editor.putString("type", _type); 								// On sauvegarde si l'on est Provider ou Customer
					
				 } 
				 else 
				 {
					 Log.v("ActivityLoginNeed"," testConnexion - Try - _remember.isChecked False");
					 editor.putString("email", ""); 								// Effacement de l'email sauvegardé
					 editor.putString("password", ""); 								// Effacement du mot de passe sauvegardé
				 }
				 // apply writes the preferences asynchronously, so the login goes on without
				 // waiting for the disk.
				 editor.apply();
				 
				 // userKey must be stored before execute, since doInBackground reads it on the
				 // worker thread.
				 userKey = p_Connection.getUserKey();
		         task.execute(); 
			 }
			 else 
			 {
			 Log.v("ActivityLoginNeed"," testConnexion - Try - p_Connection.getMessage().length() != 0");
			 _builder.setMessage(getString(R.string.PopUpLog));  	
			 _builder.show();		}
			 } catch (Exception e) 
			 {
				 Log.v("ActivityLoginNeed"," testConnexion - Catch Exception = " + e);
				 e.printStackTrace(); }
		
		 Log.v("ActivityLoginNeed"," testConnexion - Fin");
	 }
	 
	 @Override
	 protected void onStop () 
	 {      
		 // Cancels every request tagged with this activity so no response callback runs after the
		 // screen stops.
		 this._requestQueue.cancelAll(this);
		 super.onStop();
	 }

	 /**
	  * Sends the need off the main thread; the result is true on success and false when
	  * sendCustomerNeed throws.
	  */
	 class MyAsyncTask extends AsyncTask<Void, Void, Boolean>
	 {
    	 ProgressDialog dialog;
    	 /**
    	  * Written on the UI thread and read in doInBackground on a worker thread, hence volatile.
    	  */
    	 private volatile boolean running = true;
    	
    	 @Override
    	 protected void onPreExecute()
    	 {
    		 Log.v("ActivityLoginNeed","onPreExecute - Début ");
    		 super.onPreExecute();
    		 // Locking the orientation keeps a rotation from recreating the activity while the
    		 // dialog and task are running.
    		 lockScreenOrientation();
    		 dialog = ProgressDialog.show(ActivityLoginNeed.this, 
    				 getString(R.string.Loading),getString(R.string.Loading));
        	 // Cancelling the dialog cancels the task and closes this screen.
        	 dialog.setCancelable(true);
        	 dialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
        	 	{
            	 @Override
            	 public void onCancel(DialogInterface p_Dialog) 
            	 {
            		 task.cancel(true); 
            		 finish();
            		 Log.v("ActivityLoginNeed","onPreExecute - Fin ");
            	 }
        	 	});
    	 }
    	 
    	 @Override
    	 protected void onCancelled()
    	 {
    		 running = false;
    	 }	
    	 
    	 /**
    	  * Fait appel à {@link WebService#sendCustomerNeed} pour envoyer le besoin client
    	  */
    	 @Override
    	 protected Boolean doInBackground(Void... params) 
    	 {
			WebService service = new WebService();
			// Checked once before the call; a cancel that arrives during sendCustomerNeed does not
			// interrupt it.
			if (running)
			{
				Log.v("ActivityLoginNeed","doInBackground - thread priority = " + Thread.currentThread().getPriority());
				try 
			    {	
					service.sendCustomerNeed(userKey, providerId, needId, comment);
			    } 
				catch (Exception e) 
				{
					Log.v("ActivityLoginNeed","doInBackground - exception");
					e.printStackTrace();
					return false;
				}
				return true;
			}
			else
				return null;

    	 }
    	 
    	 @Override
    	 protected void onPostExecute(Boolean result)
    	 {
	    	 // Runs only when the task was not cancelled; a cancelled task goes through
	    	 // onCancelled instead.
	    	 dialog.dismiss();
	    	 if (!result)
	    	 {
	    		 Toast.makeText(ActivityLoginNeed.this,"Votre besoin n'a pas pu être transmis.",Toast.LENGTH_LONG).show();
	    		 task = new MyAsyncTask();		// Un nouvel essai relance l'envoi
	    		 return;
	    	 }
	    	 Toast.makeText(ActivityLoginNeed.this,"Votre besoin a bien été transmis !",Toast.LENGTH_LONG).show();
	    	 finish();
	    	 // The login screen is finished before the needs screen opens, so Back from there does
	    	 // not return here.
	    	 startActivity(new Intent(ActivityLoginNeed.this,Main_Needs.class));
    	 }
    	 
    	@SuppressWarnings("deprecation")
		private void lockScreenOrientation() 
     	{
     		// Any orientation other than portrait, including undefined, is locked as landscape.
     		final int orientation = getResources().getConfiguration().orientation;
		 	if (orientation == Configuration.ORIENTATION_PORTRAIT) 
		 	{
			  	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 	} 
		 	else 
		 	{
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 	}
     	}
	}
	 
}
