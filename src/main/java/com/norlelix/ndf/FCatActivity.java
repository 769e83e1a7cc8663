/*
 * Category picker opened when a Frais is added. It lays out one button per entry in the category
 * arrays, two to a row, each using its index as its view id. Tapping a button finishes this screen
 * and opens CostActivity with that index as "cat_id", the received "ndf_id", and "f_id" built from
 * _fid.
 */
package com.norlelix.ndf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;

public class FCatActivity extends BaseActivity {

	int _id = 0;
	/**
	 * Never assigned in this class, so "f_id" is always sent as "0".
	 */
	int _fid = 0;
	String[] _cat = null;
	String[] _catIc = null;
	LinearLayout _ll = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_fcat);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.ndf_CatActName);
		
		Bundle bundle = getIntent().getExtras();
		_id = Integer.parseInt(bundle.getString("ndf_id"));
		
		_cat = getResources().getStringArray(R.array.ndf_CatArray);
		_catIc = getResources().getStringArray(R.array.ndf_CatArrayIc);
		_ll = (LinearLayout) findViewById(R.id.ndf_CatCont);
		
		
		displayCat();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	
	public void onCatClick(View v){
		
		
		// Finishing before starting CostActivity means Back from CostActivity skips this picker
		// and returns to CostListActivity.
		setResult(RESULT_CANCELED, new Intent());
		finish();
		
		Intent i1 = new Intent(FCatActivity.this, CostActivity.class);
		
		i1.putExtra("cat_id", Integer.toString(v.getId()));
		i1.putExtra("ndf_id", Integer.toString(_id));
		i1.putExtra("f_id", Integer.toString(_fid));
		
		startActivity(i1);
	}

	
	public void displayCat() {

		// A weight of 50 out of the row's weightSum of 100 gives each button half the row width.
		LinearLayout.LayoutParams tmp_row_content_p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 50);
		LinearLayout.LayoutParams tmp_p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		int cat_length = _cat.length;
		
		LinearLayout tmp_ll = new LinearLayout(this);
		tmp_ll.setWeightSum(100);
		
		// two category buttons per row
		for (int i = 0; i < cat_length; i++) {
			
			// A row starts at each even index and is attached after an odd index, or after an even
			// index when it is the last. E.g. 5 categories give rows {0,1}, {2,3}, {4}. An empty
			// array adds nothing.
			if (i % 2 == 0) {
				
				tmp_ll = new LinearLayout(this);
				tmp_ll.setWeightSum(100);
			}

			tmp_ll.addView(setButton(i, tmp_row_content_p));

			if ((i % 2) == 1) {
				_ll.addView(tmp_ll, tmp_p);
			} else if (((i % 2) == 0) && (i + 1 == cat_length)) {
				_ll.addView(tmp_ll, tmp_p);
			}
		}
	}
	
	public Button setButton(int i, ViewGroup.LayoutParams tmp_row_content_p) {

		Button tmpButton = new Button(this);
		
		// The icon name at the same index as the label is resolved to a drawable; an unknown name
		// gives no icon.
		tmpButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier(_catIc[i], "drawable", getPackageName()), 0, 0, 0);
		tmpButton.setBackgroundColor(Color.TRANSPARENT);
		tmpButton.setText(Html.fromHtml("<big> <font color='#333333'>" + _cat[i] + "</font> </big>"));
		tmpButton.setTextSize(15);
		// The id equals the array index, which onCatClick forwards as "cat_id".
		tmpButton.setId(i);
		tmpButton.setLayoutParams(tmp_row_content_p);
		tmpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onCatClick(v);				
			}
		});
		
		return tmpButton;
	}

	
}
