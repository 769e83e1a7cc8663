/*
 * Converts an amount before tax to an amount with tax, or back, at a VAT rate chosen in a spinner,
 * and shows the tax amount between them. Typing in the before-tax field recomputes the with-tax
 * amount at once, or clears it when the text is not a number. Changing the rate also recomputes,
 * and two buttons run each direction. calculHT writes the before-tax field, whose watcher then
 * calls calculTTC, so the with-tax field is rewritten from the rounded before-tax amount. Results
 * are rounded to three decimals through BigDecimal and then printed with two.
 */
package com.norlelix.calculTools;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsCalculActivity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class CalculTTCActivity extends BaseActivity {
	
	float				_montantHT = 0;
	float				_montantTTC = 0;
	/**
	 * Rate as a fraction, set from the spinner label at the start of each calculation. _tauxTVAStr
	 * starts empty, which maps to 0 until a rate is picked.
	 */
	float				_valeurTVA = 0;
	float				_montantTVA = 0;
	
	String				_tauxTVAStr = "";
	
	Spinner				_tauxTVA = null;
	
	EditText			_htText = null;
	EditText			_ttcText = null;
	
	TextView			_tvaText = null;
	
	Button				_calculTTC = null;
	Button				_calculHT = null;
	
	BigDecimal			_affichageValeurArrondie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		if (getActionBar() != null)
			getActionBar().setIcon(android.R.color.transparent);
	    
	    setContentView(R.layout.activity_calcul_ttc);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    NumberFormat.getNumberInstance(Locale.getDefault());
	    
	    _htText = (EditText) findViewById(R.id.ttc_amount_ht); 
	    _ttcText = (EditText) findViewById(R.id.ttc_amount_ttc); 
	    _tvaText = (TextView) findViewById(R.id.ttc_amout_tva); 
	    _tauxTVA = (Spinner) findViewById(R.id.ttc_taux_tva);
	    _calculHT = (Button) findViewById(R.id.calculht);
	    _calculTTC = (Button) findViewById(R.id.calculttc);
	    
	    _htText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Commas count as dots here, matching the parsing in calculTTC. Empty text, a lone
				// separator or two separators clear the with-tax field instead.
				if (!_htText.getText().toString().matches("") && !_htText.getText().toString().replaceAll(",", ".").equals(".") && !_htText.getText().toString().replaceAll(",", ".").matches("[0-9]*[.]+[0-9]*[.]+[0-9]*")) {
					calculTTC();
				} else {
					// Clearing stops the with-tax field from showing a result for an amount that
					// is no longer there. That field has no watcher, so the change does not
					// cascade.
					_ttcText.setText("");
				}
			}
		});
	    
	    _tauxTVA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				_tauxTVAStr = parent.getItemAtPosition(position).toString();

				// A new rate recomputes only when a before-tax amount is present, and only in the
				// with-tax direction.
				if (!_htText.getText().toString().equals("")) {
					calculTTC();
				}				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    _calculHT.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!_ttcText.getText().toString().equals("")) {
					calculHT();
				}				
			}
		});
	    
	    _calculTTC.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!_htText.getText().toString().equals("")) {
					calculTTC();
				}				
			}
		});
	}
	
	public void calculTTC() {
		// Labels must match the spinner items exactly, comma and space included. Any other label
		// gives a rate of 0, so the amount with tax equals the amount before tax.
		switch (_tauxTVAStr) {
			case "5,5 %":
				_valeurTVA = (float) 0.055;
				break;
			case "10 %" :
				_valeurTVA = (float) 0.10;
				break;
			case "20 %" :
				_valeurTVA = (float) 0.20;
				break;
			default :
				_valeurTVA = 0;
				break;
		}
		
		// Text with no digit or two separators cannot parse and changes nothing.
		if (!_htText.getText().toString().replaceAll(",", ".").matches("[0-9]+[.]?[0-9]*|[.][0-9]+"))
			return;
		_montantHT = Float.parseFloat(_htText.getText().toString().replaceAll(",", "."));
		// At "20 %", 100 before tax gives 120 with tax and a tax of 20. The tax is always the
		// difference of the two amounts.
		_montantTTC = _montantHT * (1+_valeurTVA);
		_montantTVA = _montantTTC - _montantHT;
		
		_affichageValeurArrondie = new BigDecimal(_montantTVA);
		// The exact float value is rounded half up to three decimals, then %.2f rounds again to
		// two. For example, 10.01 at 5.5 % gives about 10.56055, then 10.561, printed as 10.56.
		_tvaText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
		
		_affichageValeurArrondie = new BigDecimal(_montantTTC);
	    _ttcText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
	}
	
	public void calculHT() {
		switch (_tauxTVAStr) {
			case "5,5 %":
				_valeurTVA = (float) 0.055;
				break;
			case "10 %" :
				_valeurTVA = (float) 0.10;
				break;
			case "20 %" :
				_valeurTVA = (float) 0.20;
				break;
			default :
				_valeurTVA = 0;
				break;
		}
		
		if (!_ttcText.getText().toString().replaceAll(",", ".").matches("[0-9]+[.]?[0-9]*|[.][0-9]+"))
			return;
		_montantTTC = Float.parseFloat(_ttcText.getText().toString().replaceAll(",", "."));
		// Reverse direction: 120 with tax at 20 % gives 120 / 1.2 = 100 and a tax of 20.
		_montantHT = _montantTTC / (1+_valeurTVA);
		_montantTVA = _montantTTC - _montantHT;
		
		_affichageValeurArrondie = new BigDecimal(_montantTVA);
		_tvaText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
		
		_affichageValeurArrondie = new BigDecimal(_montantHT);
	    // Writing the before-tax field fires its watcher, which runs calculTTC and rewrites the
	    // with-tax field and the tax from the rounded amount.
	    _htText.setText(String.format("%.2f", _affichageValeurArrondie.setScale(3, BigDecimal.ROUND_HALF_UP).floatValue()));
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
