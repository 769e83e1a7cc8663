/*
 * Shows two buttons under the management tools menu, each opening Activity_Login_SSO with a web
 * address and a type tag, while the action bar's home item leads back to MenuOutilsActivity.
 */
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
import com.norlelix.tools.Activity_Login_SSO;

//
//  -> Comptabilité -> Outils de gestion

public class MenuOutilsGestionActivity extends BaseActivity implements View.OnClickListener 
{
	
	// Déclaration des contrôles composant la vue
    //
	Button _tableau = null;
	Button _redirection = null;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // Setting the icon to a transparent color hides the action bar icon, while the up arrow
        // enabled just below stays visible.
        getActionBar().setIcon(android.R.color.transparent);
        
        setContentView(R.layout.activity_menu_outils_gestion);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        
        // Affectation des contrôles de l'activité
        //
        _tableau = (Button)findViewById(R.id.tableau);
        _redirection = (Button)findViewById(R.id.redirection);
        
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        _tableau.setOnClickListener(this);
        _redirection.setOnClickListener(this);
	}
	
	// Evènements associés aux boutons
	//
	public void onClick(View v) 
	{
		switch (v.getId())
		{
			case R.id.tableau:
				// On navigue vers la vue suivante 
		        Intent intent = new Intent(MenuOutilsGestionActivity.this, Activity_Login_SSO.class);
		        // Each case sends a web address under the key WEB_VIEW and a tag under the key
		        // type, "Isanet" here and "MEG" below, and the target activity reads them from
		        // these keys.
		        intent.putExtra("WEB_VIEW" , "https://compta.cabinet.example/webmobile/Welcome/Home/?SecretKey=");
		        intent.putExtra("type", "Isanet");
		        startActivity(intent);
				break;		

			case R.id.redirection:
				// On navigue vers la vue suivante 
		        intent = new Intent(MenuOutilsGestionActivity.this, Activity_Login_SSO.class);
		        intent.putExtra("WEB_VIEW" , "https://mon-expert-en-gestion.fr/");
		        intent.putExtra("type", "MEG");
		        startActivity(intent);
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
	    	case android.R.id.home:
	    		// On navigue vers la vue suivante 
	    		Intent intent = new Intent(MenuOutilsGestionActivity.this, MenuOutilsActivity.class);
		        startActivity(intent);
		   	    finish();			    
	    		break;	    		
			default:
				// Other items go to the base class, which also decides the return value.
				return super.onOptionsItemSelected(item);
	    }
	    return true;		
	}
	

}
