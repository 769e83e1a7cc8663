/*
 * Turns a purchase cost, a margin percentage and a VAT percentage into a sale price before tax, a
 * sale price with tax and an overall coefficient, and recomputes them on every edit. Each of the
 * three input fields has a watcher that screens its own text and then calls calculMarge.
 * calculMarge rereads all three fields, so a field left empty counts as 0. Results are rounded to
 * two decimals through BigDecimal and written to three text views. The home button returns to the
 * calculation tools menu.
 */
package com.norlelix.calculTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsCalculActivity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CalculCoefMargeActivity extends BaseActivity {

	/**
	 * Inputs as parsed by calculMarge. The cost is kept as typed, while margin and VAT are stored
	 * as fractions, so 20 in the field becomes 0.20.
	 */
	float				_valeurAchat = 0;
	float				_valeurMarge = 0;
	float				_valeurTVA = 0;
	
	/**
	 * Scratch value reused for each of the three displayed results; it carries nothing from one
	 * call to the next.
	 */
	BigDecimal			_affichageValeurArrondie;
	
	EditText			_achatText = null;
	EditText			_margeText = null;
	EditText			_tvaText = null;
	TextView			_venteHTText = null;
	TextView			_venteTTCText = null;
	TextView			_coefText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getActionBar() != null)
			getActionBar().setIcon(android.R.color.transparent);
			
		setContentView(R.layout.activity_calcul_marge);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		NumberFormat.getNumberInstance(Locale.getDefault());

		_achatText = (EditText) findViewById(R.id.prixachat);
		_margeText = (EditText) findViewById(R.id.marge);
		_tvaText = (EditText) findViewById(R.id.tvaApplied);
		_venteHTText = (TextView) findViewById(R.id.prixventeht);
		_venteTTCText = (TextView) findViewById(R.id.prixventettc);
		_coefText = (TextView) findViewById(R.id.coefficient);
		
		_achatText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					// The calculation runs only for text that is non-empty, is not a lone dot and
					// has no second dot. For example "1.5." is skipped until it becomes a number
					// again.
					if (!_achatText.getText().toString().matches("") && !_achatText.getText().toString().equals(".") && !_achatText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*")) {
						calculMarge();
					}
				}
			});
			
			_margeText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {					
					if (!_margeText.getText().toString().matches("") && !_margeText.getText().toString().equals(".") && !_margeText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*")) {
						calculMarge();
					}					
				}
			});
			
			_tvaText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {					
					if (!_tvaText.getText().toString().matches("") && !_tvaText.getText().toString().equals(".") && !_tvaText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*")) {
						calculMarge();
					}					
				}
			});
		
	}
	
	public void calculMarge() {
		
		// An empty field counts as 0, and a percentage is divided by 100, so 5.5 becomes 0.055.
		if (_tvaText.getText().toString().equals(""))
			_valeurTVA = 0;
		else
			_valeurTVA = Float.parseFloat(_tvaText.getText().toString()) / 100;
		
		if (_margeText.getText().toString().equals(""))
			_valeurMarge = 0;
		else
			_valeurMarge = Float.parseFloat(_margeText.getText().toString()) / 100;
			
		if (_achatText.getText().toString().equals(""))
			_valeurAchat = 0;
		else
			_valeurAchat = Float.parseFloat(_achatText.getText().toString());
		
		// Sale price before tax from a margin rate on the selling price: cost 80 with margin 20
		// gives 80 / (1 - 0.20) = 100. A margin of 100 has no sale price: the results stay as they were.
		if (_valeurMarge == 1)
			return;
		// With cost 80, margin 20 and VAT 20, this gives 80 / 0.8 = 100 before tax and 100 × 1.2 =
		// 120 with tax.
		float venteHT = (_valeurAchat / (1-_valeurMarge));
		float venteTTC = (venteHT * (1 + _valeurTVA));
		
		float coefTotal;
		// The coefficient links cost to the price with tax: (1 + 0.20) / (1 - 0.20) = 1.5, and 80
		// × 1.5 = 120. With a margin of 0, the coefficient shown is 0.
		if (_valeurMarge != 0)
			coefTotal = ((_valeurTVA+1)/(1-_valeurMarge));
		else
			coefTotal = 0;
		
	    // new BigDecimal(float) takes the exact binary value of the float, and setScale(2,
	    // HALF_EVEN) rounds it to cents. String.format then prints two decimals with the default
	    // locale's separator.
	    _affichageValeurArrondie = new BigDecimal(venteHT);
	    _venteHTText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue()));
	    
	    _affichageValeurArrondie = new BigDecimal(venteTTC);
	    _venteTTCText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue()));
	    
	    _affichageValeurArrondie = new BigDecimal(coefTotal); 
	    _coefText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue()));		
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
		case android.R.id.home:
			// Starts the tools menu and finishes this screen, so it does not stay below the menu
			// in the back stack.
			Intent intent= new Intent(this, MenuOutilsCalculActivity.class);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }
				
}
