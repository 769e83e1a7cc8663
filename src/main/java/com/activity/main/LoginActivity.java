/*
 * Signs the user in as a customer or a provider and opens the menu screen on success. onCreate
 * registers with GCM and restores a remembered email; when one exists on API 23+, it creates an
 * AES key in the Android keystore and, if a cipher initializes with it, shows a fingerprint dialog
 * holding a CryptoObject. Button clicks validate the form and post email and password as JSON
 * through Volley, while onLogin posts the stored credentials instead. Either response goes to
 * testConnexion, which on an empty server message saves preferences, registers a OneSignal player
 * and starts MenuActivity. A launching intent with extras also triggers a GUID sign-in on a
 * background thread that opens ListNewsActivity.
 */
package com.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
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
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.norlelix.fingerprintdialog.FingerprintAuthenticationDialogFragment;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.tools.RememberedPassword;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * this class is called when the user is connecting his account
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	Button  _providerCo = null, _customerCo = null;
	EditText  _email = null, _pwd = null;
	CheckBox _remember = null;
	/**
	 * The "dataAppFile" preferences hold the remembered email, type and password, and the GCM
	 * registration id.
	 */
	SharedPreferences _prefs = null;
	/**
	 * _type is "PROVIDER" or "CUSTOMER", set before each post and read back in testConnexion to
	 * choose what to store and which extras to send.
	 */
	private String _providerId, _type, _userType, _guid;
	private WSConnection _connection;
	/**
	 * Rebuilt by connect and onLogin, so the Volley error callback and testConnexion show messages
	 * on the dialog of the latest attempt.
	 */
	private AlertDialog.Builder _builder;
	
    // volley handler
    private RequestQueue _requestQueue;
    private Gson _gson;
    
	private KeyguardManager keyguardManager;

	private String textShow;
	private KeyGenerator keyGenerator;

	private static final String KEY_NAME = "yourKey";
	private Cipher cipher;
	private KeyStore keyStore;
	
	private static final String DIALOG_FRAGMENT_TAG = "Finger print authentification";

	/**
	 * Wraps the initialized cipher so the fingerprint dialog can authenticate it.
	 */
	private FingerprintManager.CryptoObject cryptoObject;
	private FingerprintManager fingerprintManager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        getActionBar().setIcon(android. R.color.transparent);
		// The shared request queue comes from the application object, so the application must be a
		// MyCompanyFiles instance.
		_requestQueue = ((MyCompanyFiles) getApplication()).getVolleyRequestQueue();
        setContentView(R.layout.activity_login);

        // Make sure necessary permissions are granted
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        
        // GCM Register
        String id = GCMRegistrar.getRegistrationId(this);
        // An empty id means the device is not registered yet; registration is requested and the id
        // read again, which may still be empty, and whatever results is stored under "RegId"
        // below.
        if (id.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
            id = GCMRegistrar.getRegistrationId(this);
        }
        
        // Replaces this thread's StrictMode policy with one that permits every operation, so no
        // disk or network access is flagged on it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        
        _providerCo = (Button)findViewById(R.id.connectionProvider);
        _customerCo = (Button)findViewById(R.id.connectionCustomer); 
        _email = (EditText)findViewById(R.id.email);  
        _pwd = (EditText)findViewById(R.id.mdp);
        _remember = (CheckBox)findViewById(R.id.remember);
		_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
        String email = _prefs.getString("email", "");
        _email.setText(email);
        // A saved email is the sign that credentials were remembered, so only then is the box
        // ticked and fingerprint sign-in offered.
        if (email.length()>0)
        {
        	_remember.setChecked(true);
        	// FingerprintManager and keystore keys that need user authentication require API 23.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	    keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        	    fingerprintManager = (FingerprintManager)getSystemService(Context.FINGERPRINT_SERVICE);

        	    if(fingerprintManager != null)
        	    {
           	    	// These checks only show toasts and do not stop the flow; only the last
           	    	// enrolled-fingerprints test decides whether a key and dialog are created.
           	    	if (!fingerprintManager.isHardwareDetected()) {
        	    			textShow = "Your device doesn't support fingerprint authentication";
        	    			Toast.makeText(this, textShow, Toast.LENGTH_LONG).show();
        	    	}
        	    	if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
        	    	    textShow = "Please enable the fingerprint permission";
        	    	    Toast.makeText(this, textShow, Toast.LENGTH_LONG).show();
        	    	}
        	    	if (!fingerprintManager.hasEnrolledFingerprints()) {
        	    	    textShow = "No fingerprint configured. Please register at least one fingerprint in your device's Settings";
        	    	    Toast.makeText(this, textShow, Toast.LENGTH_LONG).show();
        	    	}
        	    	if (!keyguardManager.isKeyguardSecure()) {
        	    	    textShow = "Please enable lockscreen security in your device's Settings";
        	    	    Toast.makeText(this, textShow, Toast.LENGTH_LONG).show();
        	    	}
        	    	if (!fingerprintManager.hasEnrolledFingerprints()) {
        	    	    textShow = "At least one fingerprint must be enrolled";
        	    	    Toast.makeText(this, textShow, Toast.LENGTH_LONG).show();
        	    	}
        	    	else {
        	    			// If key generation fails the exception is printed, key stays null and
        	    			// no dialog appears.
        	    			SecretKey key = null;
        	    			try {
        	    					key = generateKey();
        	    			} catch (Exception e) {
        	    					e.printStackTrace();
        	    			}
        	    			if(key != null)
        	    			{
        	    				// initCipher returns false when the key was permanently
        	    				// invalidated, for example after the enrolled fingerprints
        	    				// changed; then no dialog is shown.
        	    				if (initCipher(key)) {
        	    					cryptoObject = new FingerprintManager.CryptoObject(cipher);
        	    					FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
        	    					fragment.setCryptoObject(cryptoObject);
        	    					fragment.show(getFragmentManager(), DIALOG_FRAGMENT_TAG);
        	    				}
        	    			}
        	    	}
        	    }
        	}
        }
		// Stored on every launch, even when the id is empty.
		SharedPreferences.Editor editor = _prefs.edit();
		editor.putString("RegId", id);
		editor.apply();     			
        _providerCo.setOnClickListener(this);
        _customerCo.setOnClickListener(this);
        _providerId = getResources().getString(R.string.providerId);
    	// Extras mark a launch that signs in by GUID; the form above is still set up in case that
    	// sign-in does not navigate away.
    	if (getIntent().getExtras() != null)
    		{
    		  	_userType = getIntent().getExtras().getString("userType");
    		    _guid = getIntent().getExtras().getString("MY_GUID");
    		    // L'appel au service se fait hors du fil de l'interface
    		    new AsyncTask<String, Void, Void>() {
    		    	@Override
    		    	protected Void doInBackground(String... token) {
    		    		// token[0] is the GCM id passed to execute below.
    		    		connectWithoutLogin(_userType, _guid, token[0]);
    		    		return null;
    		    	}
    		    }.execute(id);
    		}
    	
        getActionBar().setDisplayHomeAsUpEnabled(true);  		    
    }

    private class FingerprintException extends Exception {
        public FingerprintException(Exception e) {
            super(e);
        }
    }
    
    /**
     * Creates an AES/CBC/PKCS7 key for encryption and decryption that can only be used after user
     * authentication, which is what ties the cipher to the fingerprint dialog. It also sets the
     * keyStore field that initCipher reloads, so it must run before initCipher.
     */
    private SecretKey generateKey() throws FingerprintException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            // Get the key generator
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // Initialize an empty KeyStore
            keyStore.load(null);

            //Initialize the KeyGenerator
            keyGenerator.init(new

                    // Specify the operation(s) this key can be used for
                    KeyGenParameterSpec.Builder(KEY_NAME,KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            //Generate the key
            return keyGenerator.generateKey();

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
            // Checked failures are wrapped in one type; onCreate catches it and skips the dialog.
            throw new FingerprintException(exc);
        }
    }

    public boolean initCipher(SecretKey key) {
        try {
            // The transformation must match the key's block mode and padding, or cipher init fails
            // with an invalid key.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // Uses the keyStore set by generateKey, so that must have run first.
            keyStore.load(null);
            // The key requires authentication, so this cipher only becomes usable once the
            // fingerprint dialog authenticates it through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (CertificateException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }
    
    /**
     * Signs in with the stored email and password instead of the form; any stored type other than
     * "PROVIDER", including none, signs in as a customer. _builder is created first because the
     * error and failure paths show it.
     */
    public void onLogin(){
		_builder = new AlertDialog.Builder(this);
		_builder.setPositiveButton("ok", null);
		_type = _prefs.getString("type", "");
		if (_type.equals("PROVIDER"))	
			volleyPostConnexion(true,_prefs.getString("email", ""),RememberedPassword.read(_prefs));
		else
		{
			// testConnexion reads _type, so it is fixed here before posting.
			_type = "CUSTOMER";
			volleyPostConnexion(false,_prefs.getString("email", ""),RememberedPassword.read(_prefs));
		}
    }
    
	@Override
	public void onClick(View v) {
		// on bouton click
		switch(v.getId())
		{
			// id = customer
    	    case R.id.connectionCustomer:{
    	    		// Set before connect so testConnexion can read it when the response arrives.
    	    		_type = "CUSTOMER";
    	    		connect();
			}
			break;
			// id = provider
    	    case R.id.connectionProvider:{
    	    		_type = "PROVIDER";
    	    		connect();
			}
			break;
			// others
    	    default:
    	    	break;
        }		
	}
	
	// Launch connexion and test all fields
    private void connect()
    {
    	//Test fields
    	String email = _email.getText().toString();
    	String password = _pwd.getText().toString();
    	
    	Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
        Matcher matcherEmail = emailPattern.matcher(email);
        _builder = new AlertDialog.Builder(this);
        _builder.setPositiveButton("ok", null); 
    	    	
        // An empty email never matches the pattern, so inside this branch only an empty password
        // leads to the PopUpLog message.
        if (true == matcherEmail.matches())
        {
	        // test if the fildes are empty or not
	        if ( email.length() == 0 ||  password.length() == 0)
	        {
	        			_builder.setMessage(getString(R.string.PopUpLog));
	        	        _builder.show();
	        }
	        else
	        {
	        	// Only the posting is guarded here; the response is handled later by the Volley
	        	// callbacks on the main thread.
	        	try {
		        	if (_type.equals("PROVIDER"))
		        		volleyPostConnexion(true);
		        	else
		        		volleyPostConnexion(false);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
        }else
        {
        	// A failed pattern shows the email-format message and sends nothing.
        	_builder.setMessage(getString(R.string.PopUpLogMail));
	        _builder.show();
        }
    }
    
    // Log in with the GUID passed in the intent extras
    private void connectWithoutLogin(String type, String guid, String regId)
    {
    	// Runs on the background thread started in onCreate, so the web service call is
    	// synchronous here. An empty message means success and opens ListNewsActivity with the
    	// connection as JSON; a non-empty message does nothing, and any exception, including a
    	// null response, is only printed.
    	WSConnection wsConnex;
    	wsConnex = null;
        try{
  		   WebService mcfClient = new WebService();
  		   wsConnex = mcfClient.getConnectionGuid(guid, regId);
	  	   //TestConnexion
	  	   if (wsConnex.getMessage().length() == 0)
	  	   {
				Gson gson = new Gson();
				String json = gson.toJson(wsConnex);	
				//switch to activity ListNewsActivity
				Intent intent = new Intent(LoginActivity.this, ListNewsActivity.class);
				intent.putExtra("PROVIDER_ID", _providerId);
				intent.putExtra("type", type);	
				intent.putExtra("connectData", json); 
				startActivity(intent);	
	  	   }
           	  	   
        }
	    catch (Exception e) 
	     { 
	       e.printStackTrace(); 
	     }
    }
     
    /**
     * Posts the form's email and password as a JSON body to the provider or customer URL; a
     * JsonObjectRequest with a body is sent as POST. The response is parsed into WSConnection and
     * handed with the same flag to testConnexion, while a network or HTTP error shows
     * PopUpLogFailed.
     */
    public void volleyPostConnexion(Boolean provider)
   	{
    	// Prepare Json request
 		_gson = new Gson();
 		String dataurl = new VolleyService().getConnexionUrl(provider);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
		                dataurl, new JSONObject(getParams(_email.getText().toString(), _pwd.getText().toString())), new Response.Listener<JSONObject>() {
		

		        @Override
		        public void onResponse(JSONObject response) {
		            try {
		            	// toString(4) indents the JSON by four spaces; Gson parses it the same as
		            	// compact text.
		            	VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));
		            	_connection = _gson.fromJson(response.toString(4), WSConnection.class);
		            	// The captured provider argument, not _type, is what testConnexion passes
		            	// to the OneSignal registration.
		            	testConnexion(_connection, provider);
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
		
		// Access the RequestQueue through your singleton class.
		jsonObjReq.setTag(this);
		_requestQueue.add(jsonObjReq);
   	}
    
    /**
     * Same as the one-argument version but takes the credentials as arguments, which is how
     * onLogin sends stored ones without touching the form.
     */
    public void volleyPostConnexion(Boolean provider, String email, String password)
   	{
    	// Prepare Json request
 		_gson = new Gson();
 		String dataurl = new VolleyService().getConnexionUrl(provider);

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
		                dataurl, new JSONObject(getParams(email, password)), new Response.Listener<JSONObject>() {
		

		        @Override
		        public void onResponse(JSONObject response) {
		            try {
		            	VolleyLog.v("Response:%n %s", _gson.fromJson(response.toString(4), WSConnection.class));
		            	_connection = _gson.fromJson(response.toString(4), WSConnection.class);
		            	testConnexion(_connection, provider);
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
		
		// Access the RequestQueue through your singleton class.
		jsonObjReq.setTag(this);
		_requestQueue.add(jsonObjReq);
   	}
    
    /**
     * new JSONObject(Map) turns these two entries into the request body {"email": ..., "password":
     * ...}.
     */
    private Map<String, String> getParams(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);
        return params;
    }
    
    private void testConnexion(WSConnection wsConnex, final Boolean provider)
    {
    	   try{
 	  	   // An empty server message means success; any other message shows PopUpLog and nothing
 	  	   // is saved.
 	  	   if (wsConnex.getMessage().length() == 0)
 	  	   {
 	  		   SharedPreferences.Editor editor = _prefs.edit();
		  	   Gson gson = new Gson();
		  	   String json = gson.toJson(wsConnex);	
		  	   //save the login in the preferences and switch to activity MenuActivity
		       if(_remember.isChecked())
		       {
  	        	   editor.putString("email", _email.getText().toString());
  	     		   editor.putString("type",_type);
  	     		   if(!_pwd.getText().toString().equals(""))
  	     			   RememberedPassword.save(editor, _pwd.getText().toString());
		       }
  	     		// apply writes asynchronously and runs even when nothing was put.
  	     		editor.apply();
  	        	Intent intent = new Intent(LoginActivity.this, MenuActivity.class);
  	        	// The handler may run after this activity has finished; the registration inside it
  	        	// is independent of navigation and its failures are only printed.
  	        	OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
				@Override
				public void idsAvailable(String playerId, String registrationId) {
					       try{
					    	  WebService mcfClient = new WebService();
					    	  String userKey = wsConnex.getUserKey();
							  String oneSignalAppId = getResources().getString(R.string.onesignalId);
							  // A non-numeric provider id throws here and the catch below absorbs
							  // it, so only the player registration is skipped.
							  int providerId	    = Integer.parseInt(_providerId);
					    	  mcfClient.createOneSignalPlayer(provider,userKey, oneSignalAppId, playerId, providerId);     		
						      }catch (Exception e) 
						      { 
						      e.printStackTrace(); 
					      }
				}
  	        	});
  	        	// Customers get the provider id and app name as extras; providers get only the
  	        	// type and connection data.
  	        	if(_type.equals("CUSTOMER"))
  	        	{
  	        		intent.putExtra("providerID", getResources().getString(R.string.providerId));
  	        		intent.putExtra("providerName", getResources().getString(R.string.app_name));
  	        	}
  				
  				intent.putExtra("type", _type);	
  				intent.putExtra("connectData", json); 				
  				startActivity(intent);	
  				// Finishing removes login from the back stack, so back from the menu does not
  				// return here.
  				LoginActivity.this.finish();
 	  	   }
 	  	   else {
 	  	     	_builder.setMessage(getString(R.string.PopUpLog));
 	        	_builder.show();
 	  	       }
 	        }
 		    catch (Exception e) 
 		    { 
 		    	 e.printStackTrace(); 
 		    }
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_login, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }  
    
    public boolean onOptionsItemSelected(MenuItem item){
    	switch (item.getItemId())
        {
		case android.R.id.home:
					
		Intent data = new Intent();
		// RESULT_CANCELED tells a caller that started this screen for a result that the user
		// backed out.
		setResult(RESULT_CANCELED, data);
		this.finish();
		break;
        default:
        	return super.onOptionsItemSelected(item);
        }
		return true;
    }
}
