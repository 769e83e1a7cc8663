package com.activity.main;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;

//
//  -> Ressources Humaines

public class MenuOutilsRHActivity extends BaseActivity implements View.OnClickListener 
{
	
	// Déclaration des contrôles composant la vue
    //
	Button _alertRH = null;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Clears the action bar icon so only the up arrow shows beside the title.
        getActionBar().setIcon(android.R.color.transparent);
        
        setContentView(R.layout.activity_menu_outils_rh);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Affectation des contrôles de l'activité
        //
        _alertRH = (Button)findViewById(R.id.rh);
        
        _alertRH.setOnClickListener(this);
	}
	
	// Evènements associés aux boutons (aucune action pour l'instant)
	//
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			// The button has a listener, but a click here does nothing.
			case R.id.rh:
				break;		

			default:
				break;		
		}
	}

	// Initialisation du menu de l'activité
	//
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_base, menu);
		return true;
	}

	// Retour au menu précédent si item = home
	//
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{
	    	// Starts MenuOutilsActivity explicitly and finishes this screen, so Back does not
	    	// return here.
	    	case android.R.id.home:
	    		// On navigue vers la vue suivante 
	    		Intent intent = new Intent(MenuOutilsRHActivity.this, MenuOutilsActivity.class);
		        startActivity(intent);
		   	    finish();			    
	    		break;	    		
			default:
				// Other items are left to the base class so its own menu handling still applies.
				return super.onOptionsItemSelected(item);
	    }
	    return true;		
	}
	

}
