/*
 * Builds an identifier from a SIREN when the button is pressed: "FR", then a two-digit key
 * computed modulo 97, then the SIREN itself.
 */
package com.norlelix.calculTools;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsCalculActivity;

import java.text.NumberFormat;
import java.util.Locale;

public class TVAIntracomActivity extends BaseActivity {
	
	EditText	_sirenText = null;
	TextView	_tvaIntracomText = null;
	Button		_calcul = null;
	
	/**
	 * Last parsed SIREN, kept between presses. It is 0 before any entry, which yields "FR120".
	 */
	int			_numSiren = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		getActionBar().setIcon(android.R.color.transparent);
	    setContentView(R.layout.activity_calcul_tva_intracom);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    NumberFormat.getNumberInstance(Locale.getDefault());
	    
	    _sirenText = (EditText) findViewById(R.id.siren);
	    _tvaIntracomText = (TextView) findViewById(R.id.numIntracom);
	    _calcul = (Button) findViewById(R.id.calculTvaIntracom);
	    
	    _calcul.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calculSiren();
			}
		});
	}
	
	public void calculSiren() {
		int reste = 0;
		int cle = 0;
		
		// An empty field keeps the last entered SIREN
		if (!_sirenText.getText().toString().equals(""))	
			_numSiren = Integer.parseInt(_sirenText.getText().toString());
		
		// Key = (12 + 3 × (SIREN mod 97)) mod 97. For 123456789: 123456789 mod 97 = 39, then (117
		// + 12) mod 97 = 32, giving "FR32123456789".
		reste = _numSiren % 97;
		cle = ((reste * 3)+12)%97;
		
		// The key is always printed with two digits (2 gives "02"); leading zeros of the SIREN
		// are dropped.
		_tvaIntracomText.setText("FR"+String.format("%02d", cle)+Integer.toString(_numSiren));
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
		case android.R.id.home:
			// Returns to the tools menu and finishes this screen.
			Intent intent= new Intent(this, MenuOutilsCalculActivity.class);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
}
