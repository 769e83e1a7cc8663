/*
 * Shows one need handed over by Main_Needs, with its title as plain text and its description
 * rendered as HTML, and collects a comment on it. Validating forwards the comment and the need id
 * to ActivityLoginNeed and closes this screen.
 */
package com.norlelix.needs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NeedActivity extends BaseActivity {
	
	TextView title;
	HtmlTextView description;
	EditText comment;
	Button buttonValider;
	Boolean envoyer = false;
	
	// Content
	String _comment;
	int _needId;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
    	//On masque l'ic\u00f4ne de la barre d'action
    	this.getActionBar().setIcon(android.R.color.transparent);
    	setContentView(R.layout.activity_needs);
        
        
        Intent intent = getIntent();    
        
        // getExtras must not be null here; getInt yields 0 when needId is absent.
        this._needId = intent.getExtras().getInt("needId");
        this.title = (TextView)findViewById(R.id.titleText);
        this.description = (HtmlTextView)findViewById(R.id.descriptionText);
        this.buttonValider = (Button)findViewById(R.id.need_valider);
        this.comment = (EditText)findViewById(R.id.need_comment);
        
        // Set the text of the TextView
        this.title.setText(intent.getStringExtra("title"));
        this.description.setHtml(intent.getStringExtra("description"));
   
        buttonValider.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The comment is read at click time, so it holds whatever was typed last; it
				// travels to the login step together with the need id.
				_comment = comment.getText().toString();
				Intent intent = new Intent(NeedActivity.this, ActivityLoginNeed.class);
				intent.putExtra("comment", _comment);
				intent.putExtra("needId", _needId);
				startActivity(intent);
				finish();
			}
		}); 
        
 
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{
		//On "inflate" le menu g\u00e9n\u00e9ral
		this.getMenuInflater().inflate(R.menu.menu_base, menu);
		 
		return true;	
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Home starts Main_Needs anew, since Main_Needs finished itself when it opened this
    	// screen, then closes this one.
    	switch (item.getItemId())	    	 
    	{
	    	// Bouton home de la barre d'action
			case android.R.id.home:
			//Intent
			Intent myintent = new Intent(NeedActivity.this, Main_Needs.class);
			//Start the activity
			startActivity(myintent);
			//Fin de l'activity
			finish();
			
			return true;
	    	 
			default:
	        	return super.onOptionsItemSelected(item);
	        }
    }
}
