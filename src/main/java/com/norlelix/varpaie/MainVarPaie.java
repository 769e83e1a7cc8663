/*
 * Shows each payroll-info entry from VarPaieManager as a button and opens VarPaieListActivity for
 * the chosen one. onCreate builds the manager, and onResume rebuilds the buttons each time the
 * screen comes back to the foreground. Each button's view id is its entry id, which the click
 * handler passes on as the string extra "infoPaie_id". The menu's new action passes "0" instead,
 * and every navigation finishes this activity after starting the next one.
 */
package com.norlelix.varpaie;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;

import java.util.List;

public class MainVarPaie extends BaseActivity
{
	VarPaieManager _varPaieManager = null;
	ContextWrapper _contextWrapper = null;
	List<InfoPaie> _infoPaieList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A transparent icon hides the action bar logo while the up arrow stays enabled.
		getActionBar().setIcon(android.R.color.transparent);
		setContentView (R.layout.activity_main_var_paie);
		getActionBar().setDisplayHomeAsUpEnabled (true);

		_contextWrapper = new ContextWrapper (this.getApplicationContext());
		_varPaieManager = new VarPaieManager (_contextWrapper);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setInfoPaieButtonList();
	}
	
	/**
	 * Build options menu
	 */
	@Override
	public boolean onCreateOptionsMenu (Menu menu)
	{
		getMenuInflater().inflate (R.menu.ndf_main, menu);
		super.onCreateOptionsMenu (menu);
		
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		Intent intent = null;
		
		switch (item.getItemId())
		{
			case R.id.ndf_action_new:
				intent = new Intent (MainVarPaie.this, VarPaieListActivity.class);
				// The extra is always a string; the new action sends 0, while list buttons send
				// their entry id.
				intent.putExtra ("infoPaie_id", Integer.toString(0));
				startActivity (intent);
				finish();
				
				return true;
			case android.R.id.home:
				// Up starts the tools menu screen and closes this one.
				intent = new Intent (MainVarPaie.this, MenuOutilsActivity.class);
				startActivity (intent);
				finish();
				
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void setInfoPaieButtonList ()
	{
		final LinearLayout layoutBId = (LinearLayout)findViewById(R.id.VarPaieButtonContainer);

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.bottomMargin = 12;
		// setMargins sets all four margins to 10, so the bottom margin ends at 10, not 12.
		layoutParam.setMargins(10, 10, 10, 10);
		
		// Clearing first keeps repeated onResume calls from stacking duplicate buttons.
		if (layoutBId.getChildCount() > 0)
		{
			layoutBId.removeAllViews();
		}
		
		_infoPaieList = _varPaieManager.listInfoPaie ();
		
		// Bounds must be set by hand because setCompoundDrawables draws with the drawable's
		// current bounds.
		Drawable img1 = getResources().getDrawable(R.drawable.picto_ok);
		int h = img1.getMinimumHeight();
		int w = img1.getMinimumWidth();
		img1.setBounds(0, 0, w, h);
		
		Drawable img2 = getResources().getDrawable(R.drawable.ic_ndf_edit);
		h = img2.getMinimumHeight();
		w = img2.getMinimumWidth();
		img2.setBounds(0, 0, w, h);
		
		for (int i = 0; i < _infoPaieList.size(); i++)
		{
			final Button btnNewI = new Button (MainVarPaie.this);
			final InfoPaie infoPaie = _infoPaieList.get (i);
			
			btnNewI.setText (Html.fromHtml ("<big> <font color='#333333'>" + infoPaie.getName() + "</font> </big><br /><small>" + infoPaie.getVarPaieNb() + " Variable de paie saisie</small>"));
			// The entry id becomes the view id so the click code can read it back with v.getId().
			btnNewI.setId (infoPaie.getId());
			// Sent entries show the OK icon, unsent ones the edit icon.
			btnNewI.setCompoundDrawables (null, null, infoPaie.isEnvoyer()==true ? img1:img2, null);
			btnNewI.setBackgroundResource(R.drawable.ndf_button);
			
			// Both branches attach the same handler, so sent and unsent entries open the same
			// screen and only the icon differs.
			if ((infoPaie.isEnvoyer() == false))
			{
				 btnNewI.setOnClickListener (new View.OnClickListener()
				 {
					 public void onClick (View v) 
					 {
						final Intent intent = new Intent (MainVarPaie.this, VarPaieListActivity.class);
						intent.putExtra ("infoPaie_id", Integer.toString(v.getId()));
						startActivity (intent);
						finish();
					 }
				 });
			}
			else
			{
				 btnNewI.setOnClickListener (new View.OnClickListener()
				 {
					 public void onClick (View v) 
					 {
						final Intent intent = new Intent (MainVarPaie.this, VarPaieListActivity.class);
						intent.putExtra ("infoPaie_id", Integer.toString(v.getId()));
						startActivity (intent);
						finish();
					 }
				 });
			}
			
			layoutBId.addView (btnNewI, layoutParam);
		}
	}
	
}
