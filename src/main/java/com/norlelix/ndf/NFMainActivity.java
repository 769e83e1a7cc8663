/*
 * Home screen of the expense-report tool: it lists every saved expense report as a button and
 * opens CostListActivity for the one tapped. The list comes from a NoteDeFraisManager built in
 * onCreate and is rebuilt in every onResume, so changes made in other screens appear when the user
 * comes back. Report ids travel to CostListActivity as strings in the "ndf_id" extra, and the
 * new-report menu action sends "0" instead of an existing id.
 */
package com.norlelix.ndf;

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
import java.util.Locale;

public class NFMainActivity extends BaseActivity
{
	
	
	NoteDeFraisManager 	_ndfManager = null;
	ContextWrapper 		_contextWrapper = null;
	List<NoteDeFrais> 	_ndfList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	    // On enlève l'icone
		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_nfmain);
		
		setTitle(R.string.ndf_mainTitle);
		
		_contextWrapper = new ContextWrapper(getApplicationContext());
		_ndfManager = new NoteDeFraisManager(_contextWrapper);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		setNDFButtonList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ndf_main, menu);
		
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	
		switch (item.getItemId()) 
		{
			case R.id.ndf_action_new:
				Intent intent = new Intent(this, CostListActivity.class);
	    		intent.putExtra("ndf_id", Integer.toString(0));
	    		startActivity(intent);	
	    		return true;

			case android.R.id.home:
					// Retour au menu des outils
					if (CostListActivity.getInstance() != null)
					{
						CostListActivity.getInstance().finish();
					}
					startActivity(new Intent(this, MenuOutilsActivity.class));
					finish();
	                return true;
	        
			default:
					return super.onOptionsItemSelected(item);
		}
	}

	
	
	public void setNDFButtonList() 
	{
		LinearLayout 			ll 			= 	(LinearLayout)findViewById(R.id.NDFButtonContainer);
		LinearLayout.LayoutParams 	lp 		= 	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		Drawable tmpDrawableOK = null;
		Drawable tmpDrawableGo = null;

		lp.bottomMargin = 12;
		lp.setMargins(10, 10, 10, 10);
	    
		// Old buttons are removed first; without this each onResume would append another copy of
		// the list.
		if (ll.getChildCount() > 0)
		{
			ll.removeAllViews();
		}		
		
		 
		_ndfList = _ndfManager.listNoteDeFrais();
		

		tmpDrawableOK=getResources().getDrawable(R.drawable.picto_ok);
		int heightOK = tmpDrawableOK.getMinimumHeight();
		// setCompoundDrawables draws nothing unless bounds are set, so each icon is sized to its
		// own minimum width and height.
		tmpDrawableOK.setBounds(0, 0, tmpDrawableOK.getMinimumWidth(), heightOK);
		
		tmpDrawableGo = getResources().getDrawable(R.drawable.ic_ndf_edit);
		int heightGo = tmpDrawableGo.getMinimumHeight();
		tmpDrawableGo.setBounds(0, 0, tmpDrawableGo.getMinimumWidth(), heightGo);
		
		// Un bouton par note de frais : envoyée -> picto OK, sinon picto d'édition
		for (int t_Index = 0; t_Index <  _ndfList.size(); t_Index++)
		{
			Button button = new Button(this);
			// The subtitle shows the cost count and the total with two decimals in English format,
			// e.g. a total of 12.5 shows as "12.50€".
			button.setText(Html.fromHtml("<big> <font color='#333333'>"+ _ndfList.get(t_Index).getName() +"</font> </big><br /><small>"+ _ndfList.get(t_Index).getCostNb() +" " + getString(R.string.ndf_expense) + " / "+ String.format(Locale.ENGLISH, "%.2f", _ndfList.get(t_Index).getTotal()) +"\u20ac</small>"));		
			button.setId(_ndfList.get(t_Index).getId());   // L'id du bouton est celui de la note de frais
			// Sent reports get the OK icon on the right, the others the edit icon; the same two
			// Drawable objects are used for every button.
			button.setCompoundDrawables(null, null, _ndfList.get(t_Index).isEnvoyer()? tmpDrawableOK: tmpDrawableGo, null);
			button.setBackgroundResource(R.drawable.ndf_button);
			button.setOnClickListener(new View.OnClickListener() 
			{		
				@Override
				public void onClick(View v) 
				{
					// On affiche la liste des frais de la note
		    		Intent intent = new Intent(NFMainActivity.this, CostListActivity.class);
		    		// The listener reads the report id back from the clicked view, so it does not
		    		// need to capture the loop index.
		    		intent.putExtra("ndf_id", Integer.toString(v.getId()));
		    		startActivity(intent);
				}
			});

			ll.addView(button, lp);
		}

	}

}
