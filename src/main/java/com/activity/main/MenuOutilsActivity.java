/*
 * Tools menu with an up arrow and seven buttons, each starting one tool or sub-menu and then
 * finishing this screen, so Back from that screen skips this menu. The up arrow finishes with
 * RESULT_CANCELED, and the options menu comes from menu_base.
 */
package com.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.km.MainActivity_KM;
import com.norlelix.ndf.NFMainActivity;
import com.norlelix.varpaie.MainVarPaie;

public class MenuOutilsActivity extends BaseActivity  implements View.OnClickListener {

	Button _km = null;
	Button _AlertRh = null;
	Button _ndf = null;
	Button _varPaie = null;
	Button _calcul = null;
	Button _rh = null;
	Button _gestion = null;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Suppression du logo de loncre dans l'action bar.
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_menu_outils);
		
		// Shows the up arrow, which reaches onOptionsItemSelected as android.R.id.home.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_km = (Button)findViewById(R.id.km);
		_AlertRh = (Button)findViewById(R.id.alerte_rh);
		_ndf = (Button)findViewById(R.id.ndf);
		_varPaie = (Button)findViewById(R.id.varpaie); 
		_calcul = (Button)findViewById(R.id.calcul);
		_rh = (Button)findViewById(R.id.outils_rh);
		_gestion = (Button)findViewById(R.id.gestion);

		_km.setOnClickListener(this);
		_AlertRh.setOnClickListener(this);
		_ndf.setOnClickListener(this);
		_varPaie.setOnClickListener(this);
		_calcul.setOnClickListener(this);
		_rh.setOnClickListener(this);
		_gestion.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The calculation, HR and management cases open further sub-menus; since this screen has
		// already finished, MenuOutilsCalculActivity's up arrow starts a new copy of it.
		switch(v.getId()){
		case R.id.km:
			
					startActivity(new Intent(this, MainActivity_KM.class));	
					finish();  	    	 

			break;

		case R.id.alerte_rh:

				startActivity(new Intent(this, Main_Alerte_RH.class));
				finish();  	    	 

			break;


		case R.id.ndf:

				startActivity(new Intent(this, NFMainActivity.class));
				finish();  	    	 

			break;

		case R.id.varpaie:
				startActivity(new Intent(this, MainVarPaie.class));
				finish();  
			break;

		case R.id.calcul:
				startActivity(new Intent(this, MenuOutilsCalculActivity.class));
				finish();
			break;

		case R.id.outils_rh:
				startActivity(new Intent(this, MenuOutilsRHActivity.class));
				finish();
			break;

		case R.id.gestion:
				startActivity(new Intent(this, MenuOutilsGestionActivity.class));
				finish();
			break;
		}

	}

	 public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater menuInflater = getMenuInflater();
		    menuInflater.inflate(R.menu.menu_base, menu);
		    return true;
		 } 

	 public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                // app icon in action bar clicked; close this page
	                Intent intent = new Intent();
	                // The result only reaches a caller that used startActivityForResult;
	                // MainMenuActivity opens this screen with plain startActivity.
	                this.setResult(RESULT_CANCELED, intent);
	                finish();
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }

}
