/*
 * Computes the fixed monthly payment of a loan from the capital, the annual rate in percent and
 * the number of months typed into three fields. The button's listener screens the texts first.
 * calculMensualite then parses them into the fields, applies the annuity formula (or an equal
 * split at zero rate) and shows the payment rounded to two decimals. The Up button returns to
 * MenuOutilsActivity.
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
import com.activity.main.MenuOutilsActivity;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class TabEmpruntAcitivity extends BaseActivity {
float _valeurCapital = 0;
	 double _valeurTaux = 0;
	 int _nbMois = 0;
	 EditText _capitalText = null;
	 EditText _tauxText = null;
	 EditText _moisText = null;
	 TextView _mensualiteText = null;
	 Button _calcul = null;
	 BigDecimal _affichageValeurArrondie;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getActionBar()!=null)
    		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_calcul_tab_emprunt);
		getActionBar().setDisplayHomeAsUpEnabled( true );

		 NumberFormat.getNumberInstance(Locale.getDefault());
		
		_capitalText = (EditText)findViewById(R.id.capital);
		_tauxText = (EditText)findViewById(R.id.taux);
		_moisText= (EditText)findViewById(R.id.nbMois);
		_mensualiteText = (TextView)findViewById(R.id.mensualite);
		_calcul = (Button)findViewById(R.id.calculTabEmprunt);
		_calcul.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!_capitalText.getText().toString().matches(""))
				{
					if(!_capitalText.getText().toString().equals("."))
					{
						// String.matches needs the whole text to fit, so this rejects digit
						// strings holding two or more dots, such as "1.2.3" or "1..2".
						if(!_capitalText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*"))
						{
							if(!_tauxText.getText().toString().matches(""))
							{
								if(!_tauxText.getText().toString().equals("."))
								{
									if(!_tauxText.getText().toString().matches("[0-9]*[.]+[0-9]*[.]+[0-9]*"))
									{
										// "0*" also matches the empty string, so the month count
										// must be present and not all zeros; this keeps the
										// zero-rate division below from dividing by zero.
										if(!_moisText.getText().toString().matches("0*")){
											calculMensualite();
										}
									}
								}
							}
						}
					}
				}
			}
		});
	}
	
	public void calculMensualite()
	{
		float valeur = 0;
		 _valeurCapital = Float.parseFloat(_capitalText.getText().toString());
		
		 // When a text is empty the matching field keeps its previous value; the click listener's
		 // checks ensure the month and rate texts are non-empty before this method runs.
		 if(!_moisText.getText().toString().equals(""))
		 {
			 _nbMois = Integer.parseInt(_moisText.getText().toString());
		 }
		
		if(!_tauxText.getText().toString().equals(""))
		{
			_valeurTaux = Double.parseDouble(_tauxText.getText().toString());
			// Turns an annual percentage into a monthly fraction: 12 becomes 12/100/12 = 0.01.
			_valeurTaux = _valeurTaux/100/12;
		}
		
		// At a zero rate the formula gives 0 / 0; the capital is then repaid in equal parts.
		if(_valeurTaux == 0)
			valeur = _valeurCapital / _nbMois;
		else
			valeur =
					(float) ((_valeurCapital * _valeurTaux)/(1-Math.pow((_valeurTaux+1),-_nbMois)));

            // Example: capital 10000, monthly rate 0.01 and 12 months give 10000*0.01/(1-1.01^-12)
            // = 100/0.112551 ≈ 888.49; at zero rate, 1200 over 12 months gives 100.
            _affichageValeurArrondie = new BigDecimal(valeur);
            _affichageValeurArrondie = _affichageValeurArrondie.setScale(2, BigDecimal.ROUND_HALF_EVEN);
            
            // The float taken back from the BigDecimal may not hold 888.49 exactly, so %.2f
            // formats it again, with the default locale's decimal separator.
            _mensualiteText.setText(String.format("%.2f", _affichageValeurArrondie.floatValue()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection

	    switch (item.getItemId())
	    {

	    case android.R.id.home:
	        // Up opens the tools menu and finishes this screen.
	        Intent intent = new Intent(this, MenuOutilsActivity.class);
	        startActivity(intent);
	        this.finish();
	    	return true;
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	}

}
