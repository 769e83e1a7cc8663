/*
 * Lists the saved favorite trips as buttons, each paired with a delete button. Tapping a favorite
 * copies its addresses, coordinates and distance into the trip whose id came in the "km_id" extra,
 * saves that trip through KMManager and closes. Deleting asks for confirmation first, then removes
 * the favorite and rebuilds the whole list. Each button's view id is set to its favorite's id,
 * which is how the click handlers know which favorite was pressed.
 */
package com.norlelix.km;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;

import java.util.List;

public class KMFavoriActivity extends BaseActivity{

	/**
	 * Replaced on each rebuild of the list by the latest result of listFAV.
	 */
	List<KMPath> 	_favList = null;
	KMManager 		_kmManager = null;
	ContextWrapper 	_contextWrapper = null;
	/**
	 * This is the id of the trip that a chosen favorite is copied into.
	 */
	int 			_id = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_kmfavori);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(getString(R.string.km_favActName));
		_contextWrapper = new ContextWrapper(getApplicationContext());
		_kmManager = new KMManager(_contextWrapper);
		// The activity must be started with extras that hold "km_id". If getExtras() returns null,
		// this line throws.
		_id = getIntent().getExtras().getInt("km_id");
		setKMButtonList();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // Going up closes the screen and returns RESULT_CANCELED with an empty Intent.
	        case android.R.id.home:
	        	Intent i = new Intent();
	    		setResult(RESULT_CANCELED, i);
	    		finish();
	          return true;
	        default:
	          return super.onOptionsItemSelected(item);
	    }
	}
	

	/**
	 * The container is cleared first, so calling this again after a delete shows the current
	 * favorites without repeating any rows.
	 */
	public void setKMButtonList(){
		

		LinearLayout myLayout = (LinearLayout)findViewById(R.id.KMFavContainer);

		if(myLayout.getChildCount() > 0)
			myLayout.removeAllViews();
		
		_favList = _kmManager.listFAV();
		
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		
		// The delete button gets a seventh of the screen width, and the text button gets the width
		// minus two sevenths. On a 1080 px screen that is 154 px for delete and 772 px for the
		// text.
		int screen_delBut = screenWidth/7;
		int screen_textButton = screenWidth - (screen_delBut *2);
		
		
		
		LinearLayout.LayoutParams supParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		supParam.setMargins(0, 0, 0,
				12);

		// Every delete button has a fixed height of 100 px.
		LinearLayout.LayoutParams removeBut_Param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 100);
		removeBut_Param.setMargins(10, 12, 0, 0);
		
		
		
		for (int i = 0; i < _favList.size(); i++) {
			
			LinearLayout ll = new LinearLayout(this);
			ll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			Button btn = new Button(this);
			btn.setLayoutParams(supParam);
			btn.setBackgroundResource(R.drawable.km_button);
			btn.setWidth(screen_textButton);
			btn.setText(Html.fromHtml( "<big> <font color='#333333'>" +  _favList.get(i).getName() + "</font> </big>" + "<br /><small>" + _favList.get(i).getAdd_1()
					+ "<br/>" + _favList.get(i).getAdd_2() +"<br/>" + _favList.get(i).getDist() +"km</small>"));
			
			// Both buttons in a row take the favorite's id as their view id, so each handler can
			// read v.getId() and look up that favorite.
			btn.setId(_favList.get(i).getId());
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The favorite's fields overwrite the trip's fields, and the trip is then
					// saved through saveKM.
					KMPath km_fav = _kmManager.getFAV(v.getId());
					KMPath km_path = _kmManager.getKM(_id);
					
					km_path.setAdd_1(km_fav.getAdd_1());
					km_path.setAdd_2(km_fav.getAdd_2());
					km_path.setLat_1(km_fav.getLat_1());
					km_path.setLat_2(km_fav.getLat_2());
					km_path.setLon_1(km_fav.getLon_1());
					km_path.setLon_2(km_fav.getLon_2());
					km_path.setDist(km_fav.getDist());
					
					
					_kmManager.saveKM(km_path);
					
					Intent i = new Intent();
					// This exit also returns RESULT_CANCELED, the same result as the up button.
					setResult(RESULT_CANCELED, i);
					KMFavoriActivity.this.finish();
					
				}
				});

			ImageButton  delbtn = new ImageButton(this);
			delbtn.setLayoutParams(removeBut_Param);
			delbtn.setMinimumWidth(screen_delBut);
			delbtn.setId(_favList.get(i).getId());
			delbtn.setBackgroundResource(R.drawable.ic_action_discard);

			delbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					

					// v is declared final so that the dialog's listener can read the id of the
					// favorite to delete.
					new AlertDialog.Builder(KMFavoriActivity.this)
						.setTitle(R.string.km_deleteTitle)
						.setMessage(R.string.km_deleteFav)
				    	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				        	public void onClick(DialogInterface dialog, int which) { 
				        		 _kmManager.deleteFAV(v.getId());
				        		 // The list is rebuilt after a deletion so that the removed
				        		 // favorite's row goes away.
				        		 setKMButtonList();
				        	}
				
				     	})
				    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				        	public void onClick(DialogInterface dialog, int which) { 
				        	    // do nothing
				        	}
				
				     	})
				    	.setIcon(android.R.drawable.ic_dialog_alert)
				     	.show();	
					
				}
				});
			
			ll.addView(btn);
			ll.addView(delbtn);
			
			
			myLayout.addView(ll);
			
		}

}
}
