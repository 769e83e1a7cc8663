/*
 * Converts a gross salary to a net salary, or a net salary to a gross one, and shows the total
 * employer cost. It uses a fixed ratio and an employer charge rate picked by the convention chosen
 * in a spinner. Typing in the gross field recomputes the net once a real convention is chosen;
 * changing the convention or pressing the net button does the same, and the gross button runs the
 * reverse. calculBrut writes the gross field, which fires its watcher and calls calculNet again,
 * so the net is recomputed from the rounded gross. Only the gross field has a watcher, so writing
 * the net field never loops.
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

import java.text.NumberFormat;
import java.util.Locale;

public class CalculSalaireActivity extends BaseActivity {
	
	/**
	 * Charge rate of the current convention, added on top of the gross to give the employer cost;
	 * for example 0.42 gives a cost of 1.42 × gross.
	 */
	float			_valeurConvention = 0;
	float			_salaireNet = 0;
	float			_salaireBrut = 0;
	float			_coutGlobal = 0;
	
	/**
	 * Label of the selected spinner item, empty until a first selection. Both conversion tables
	 * compare it against English and French labels.
	 */
	String			_conventionStr = "";
	
	Spinner			_convention = null;
	EditText		_brutText = null;
	EditText		_netText = null;
	TextView		_coutGlobalText = null;
	
	Button			_calculNet = null;
	Button			_calculBrut = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
		if (getActionBar() != null)
			getActionBar().setIcon(android.R.color.transparent);
	    
	    setContentView(R.layout.activity_calcul_salaire);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    NumberFormat.getNumberInstance(Locale.getDefault());
	    
	    _brutText = (EditText) findViewById(R.id.salaireBrut);
	    _netText = (EditText) findViewById(R.id.salaireNet);
	    _coutGlobalText = (TextView) findViewById(R.id.coutGlobal);
	    _convention = (Spinner) findViewById(R.id.convention);
	    _calculBrut = (Button) findViewById(R.id.calculBrut);
	    _calculNet = (Button) findViewById(R.id.calculNet);
	    
	    _brutText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputes only when two conditions hold. A convention other than the empty
				// string or the "< None >" and "< Aucun >" placeholders must be selected. The text
				// must be non-empty, not a lone dot, and have at most one dot.
				if (!_conventionStr.equals("") && !_conventionStr.equals("< None >") && !_conventionStr.equals("< Aucun >") && !_brutText.getText().toString().matches("") && !_brutText.getText().toString().equals(".") && !_brutText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*")) {
					calculNet();
				}
			}
		});
	    
	    _convention.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Saves the label for the tables and recomputes a gross already typed with the new
				// convention. Placeholder labels are not excluded here; they fall to the default
				// branch, where net equals gross.
				_conventionStr = parent.getItemAtPosition(position).toString();
				
				if (!_brutText.getText().toString().equals("")) {
					calculNet();
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    _calculNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Neither button checks the convention; with no convention selected, the default
				// branch makes net equal gross.
				if (!_brutText.getText().toString().equals("")) {
					calculNet();
				}				
			}
		});
	    
	    _calculBrut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!_netText.getText().toString().equals("")) {
					calculBrut();
				}				
			}
		});
	}
	
	public void calculNet() {
		// Commas are turned into dots so that decimals typed with a comma still parse; text with no
		// digit or two separators cannot parse and changes nothing.
		if (!_brutText.getText().toString().replaceAll(",", ".").matches("[0-9]+[.]?[0-9]*|[.][0-9]+"))
			return;
		_salaireBrut = Float.parseFloat(_brutText.getText().toString().replaceAll(",", "."));
		
		// Each convention appears twice, once per language, and its branch sets the charge rate
		// and the net/gross ratio. For example, "Labour code : Executive" with a gross of 2000
		// gives net 2000 × 0.78 = 1560 and cost 2000 × 1.42 = 2840.
		if (_conventionStr.equals("Construction : Executive") | _conventionStr.equals("Bâtiment : Cadre")) {
			_valeurConvention = 0.75f;
			_salaireNet = (float)(_salaireBrut*0.76);
		}		
		else if (_conventionStr.equals("Construction : Non executive with abatement") | _conventionStr.equals("Bâtiment : Non cadre avec abattement")) {			
			_valeurConvention = 0.63f;
			_salaireNet = (float)(_salaireBrut*0.77);
		}		
		else if (_conventionStr.equals("Construction : Non executive without abatement") | _conventionStr.equals("Bâtiment : Non cadre sans abattement")) {			
			_valeurConvention = 0.51f;
			_salaireNet = (float)(_salaireBrut*0.86);
		}		
		else if (_conventionStr.equals("Labour code : Executive") | _conventionStr.equals("Code du travail : Cadre")) {
			_valeurConvention = 0.42f;
			_salaireNet = (float)(_salaireBrut*0.78);
		}		
		else if (_conventionStr.equals("Labour code : Non executive") | _conventionStr.equals("Code du travail : Non cadre")) {
			_valeurConvention = 0.40f;
			_salaireNet = (float)(_salaireBrut*0.77);
		}
		else {
			_valeurConvention = 0f;
			_salaireNet = _salaireBrut;
		}
		
		_coutGlobal = _salaireBrut * (1+_valeurConvention);
		
		// %.2f formats with the default locale, so the written value may carry a comma; this is
		// why parsing swaps commas for dots.
		_netText.setText(String.format("%.2f", _salaireNet));
		_coutGlobalText.setText(String.format("%.2f", _coutGlobal));
	}
	
	/**
	 * Inverse of calculNet using the same table: the net is divided by the ratio. So 1560 with
	 * "Code du travail : Cadre" gives 1560 / 0.78 = 2000 and a cost of 2840. The two tables must
	 * stay in step, or a round trip drifts.
	 */
	public void calculBrut() {
		if (!_netText.getText().toString().replaceAll(",", ".").matches("[0-9]+[.]?[0-9]*|[.][0-9]+"))
			return;
		_salaireNet = Float.parseFloat(_netText.getText().toString().replaceAll(",", "."));
		
		if (_conventionStr.equals("Construction : Executive") | _conventionStr.equals("Bâtiment : Cadre")) {			
			_valeurConvention = 0.75f;
			_salaireBrut = (float)(_salaireNet/0.76);
		}		
		else if (_conventionStr.equals("Construction : Non executive with abatement") | _conventionStr.equals("Bâtiment : Non cadre avec abattement")) {			
			_valeurConvention = 0.63f;
			_salaireBrut = (float)(_salaireNet/0.77);
		}		
		else if (_conventionStr.equals("Construction : Non executive without abatement") | _conventionStr.equals("Bâtiment : Non cadre sans abattement")) {			
			_valeurConvention = 0.51f;
			_salaireBrut = (float)(_salaireNet/0.86);
		}		
		else if (_conventionStr.equals("Labour code : Executive") | _conventionStr.equals("Code du travail : Cadre")) {
			_valeurConvention = 0.42f;
			_salaireBrut = (float)(_salaireNet/0.78);
		}		
		else if (_conventionStr.equals("Labour code : Non executive") | _conventionStr.equals("Code du travail : Non cadre")) {
			_valeurConvention = 0.40f;
			_salaireBrut = (float)(_salaireNet/0.77);
		} 
		else {
			_valeurConvention = 0f;
			_salaireBrut = _salaireNet;
		}
		
		_coutGlobal = _salaireBrut * (1+_valeurConvention);

		// When a real convention is selected, setting the gross text triggers its watcher, which
		// reruns calculNet and overwrites the net and cost from this rounded gross. For example, a
		// net of 1000 at ratio 0.78 gives a gross of 1282.05, then a net of 999.999, shown as
		// 1000.00.
		_brutText.setText(String.format("%.2f", _salaireBrut));
		_coutGlobalText.setText(String.format("%.2f", _coutGlobal));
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
