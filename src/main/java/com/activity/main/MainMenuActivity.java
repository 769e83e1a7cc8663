/*
 * Entry menu shown with its action bar hidden. onCreate first starts the scanning library with its
 * licence key, then asks for storage and camera permissions together when any of the three is
 * missing, and wires six buttons. Each click only starts the matching screen with a plain intent,
 * so this menu stays on the back stack under it.
 */
package com.activity.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

import com.activity.craconsulting.R;
import com.norlelix.depot.List_evenement;
import com.norlelix.needs.Main_Needs;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;

public class MainMenuActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code for the one permission request, which covers all three permissions;
	 * onRequestPermissionsResult matches on it.
	 */
	private static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 709;
	
	//Déclaration des Bouton
	Button _presentation = null;
	Button _outils = null;
	Button _depot = null;
	Button _private = null;
	Button _recommendation = null;
	Button _need = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Suppression du logo de loncre dans l'action bar.
		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_main_menu);
		getActionBar().hide();
		//Déclaration du SDK Scan
		initSDK();
		
		// One missing permission is enough to ask for all three again together.
		if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ||
				ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED ) {
			
		    final String[] permissions = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.CAMERA};
		    ActivityCompat.requestPermissions( this, permissions, WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST );
		}	
		//Déclaration des bouton par rapport au XML
		_presentation = (Button)findViewById(R.id.presentation);
		_outils = (Button)findViewById(R.id.outils);
		_depot = (Button)findViewById(R.id.depot);
		_private = (Button)findViewById(R.id.bprivate);
		_recommendation = (Button)findViewById(R.id.recommendation);
		_need = (Button)findViewById(R.id.need);

		//Déclaration du clique
		_presentation.setOnClickListener(this);
		_outils.setOnClickListener(this);
		_depot.setOnClickListener(this);
		_private.setOnClickListener(this);
		_recommendation.setOnClickListener(this);
		_need.setOnClickListener(this);
	}

	@Override
    public void onRequestPermissionsResult( final int requestCode, final String[] permissions, final int[] grantResults )
    {
        if ( requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST ) {
            // The branch runs when the result array does not hold exactly one entry or its first
            // entry is denied; for example, granting all three gives three entries and still
            // enters it. The call returns a boolean that is not used, so nothing is shown.
            if ( grantResults.length != 1 || grantResults[ 0 ] != PackageManager.PERMISSION_GRANTED ) {
                shouldShowRequestPermissionRationale( Manifest.permission.ACCESS_FINE_LOCATION );
            }
        }
        else
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }
	 
	
	 @Override
	 public void onClick(View v) {
		 //Clique sur un boutton puis call de l'Activity concernée
		 switch(v.getId()) {
		 // Each case opens one screen and leaves this menu running; bprivate opens LoginActivity
		 // and no result is awaited.
		 case R.id.presentation:
			 startActivity(new Intent(this, PresentationActivity.class));
			 break;
		 case R.id.outils:
			 startActivity(new Intent(this, MenuOutilsActivity.class));
			 break;
		 case R.id.depot:
			 startActivity(new Intent(this, List_evenement.class));
			 break;	
		 case R.id.bprivate:
			 startActivity(new Intent(this, LoginActivity.class));
			 break;	
		 case R.id.recommendation:
			 startActivity(new Intent(this, RecommendationActivity.class));
			 break;	
		 case R.id.need:
			 startActivity(new Intent(this, Main_Needs.class));
			 break;	 
		 }
	 }

	private void initSDK(){
		try {
			
			// A rejected key throws LicenseException; the catch shows a dialog whose OK button
			// does nothing but close it, and the menu stays usable.
			GeniusScanLibrary.init(this, "YOUR_GENIUSSCAN_LICENSE_KEY");
		} catch (LicenseException e) {
			new AlertDialog.Builder(this).setMessage("This version is not valid anymore. Please update to the latest version.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					
				} 
			}).show();
		} 
	}
	

}
