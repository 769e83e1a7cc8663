/*
 * Calculation tools sub-menu reached from MenuOutilsActivity; each of five buttons starts one
 * calculator and finishes this screen. Because the tools menu finished itself before opening this
 * screen, the up arrow starts a new MenuOutilsActivity instead of only closing, which would skip
 * past it.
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
import com.norlelix.calculTools.CalculCoefMargeActivity;
import com.norlelix.calculTools.CalculSalaireActivity;
import com.norlelix.calculTools.CalculTTCActivity;
import com.norlelix.calculTools.TVAIntracomActivity;
import com.norlelix.calculTools.TabEmpruntAcitivity;

public class MenuOutilsCalculActivity extends BaseActivity  implements View.OnClickListener {

	
	Button _marge = null;
	Button _salaire = null;
	Button _tabEmprunt = null;
	Button _tvaIntracom = null;
	Button _ttc = null;
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Suppression du logo de loncre dans l'action bar.
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_menu_outils_calcul);
		
		// Enables the up arrow handled as android.R.id.home below.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		_marge = (Button)findViewById(R.id.marge);
		_salaire = (Button)findViewById(R.id.salaire);
		_tabEmprunt = (Button)findViewById(R.id.tabEmprunt);
		_tvaIntracom = (Button)findViewById(R.id.intracom); 
		_ttc = (Button)findViewById(R.id.ttc);

		_marge.setOnClickListener(this);
		_salaire.setOnClickListener(this);
		_tabEmprunt.setOnClickListener(this);
		_tvaIntracom.setOnClickListener(this);
		_ttc.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Every case finishes after starting its calculator, so Back from a calculator skips both
		// menus; for example, after MainMenuActivity, tools, calculation, margin, Back returns to
		// MainMenuActivity.
		switch(v.getId()){
		case R.id.marge:
			
					startActivity(new Intent(this, CalculCoefMargeActivity.class));	
					finish();  	    	 

			break;

		case R.id.salaire:

				startActivity(new Intent(this, CalculSalaireActivity.class));
				finish();  	    	 

			break;


		case R.id.tabEmprunt:

				startActivity(new Intent(this, TabEmpruntAcitivity.class));
				finish();

				
			break;

		case R.id.intracom:
				startActivity(new Intent(this, TVAIntracomActivity.class));
				finish();  
			break;

		case R.id.ttc:
				startActivity(new Intent(this, CalculTTCActivity.class));
				finish();
			break;
		}

	}

	 /**
	  * Inflates the same menu_base resource as the tools menu, so both screens show the same
	  * action bar items.
	  */
	 public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater menuInflater = getMenuInflater();
		    menuInflater.inflate(R.menu.menu_base, menu);
		    return true;
		 } 

	 public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                // app icon in action bar clicked; back to the tools menu
	                Intent intent = new Intent(this, MenuOutilsActivity.class);
	                // Starting the tools menu before finish makes it the next screen shown, since
	                // no earlier copy is still on the back stack.
	                startActivity(intent);
	                finish();
	                return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }

}
