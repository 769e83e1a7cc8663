/*
 * Edits one pay info record: its title, its count of pay variables and the buttons that open each
 * variable. onCreate either starts a new record, taking the next id from the "dataAppFile"
 * preferences and building a default title from the current month and year, or loads the sent flag
 * of an existing one. For existing records, onResume refreshes the name, count and buttons from
 * VarPaieManager. saveInfoPaie writes the record, and the id counter the first time. The add
 * button, the done action and the share action all save first, and sharing also marks the record
 * as sent and passes a generated file to Activity_Login_password.
 */
package com.norlelix.varpaie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.norlelix.alerterh.Activity_Login_password;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class VarPaieListActivity extends BaseActivity implements View.OnClickListener{
	
	
	/**
	 * Set in onCreate and returned by getInstance; it refers to the most recently created instance
	 * and is not cleared here.
	 */
	static VarPaieListActivity varPaieListActivity;
	
	EditText _title = null;
	int	_infoPaieId = 0;
	/**
	 * True until the first save; while true the record exists only in memory, _prefs is set, and
	 * onResume and setVarPaieButtonList read nothing from the manager.
	 */
	boolean _new = true;
	/**
	 * Only assigned for a new record; saveInfoPaie uses it only while _new is true.
	 */
	SharedPreferences _prefs = null;
	VarPaieManager _varPaieManager = null;
	ContextWrapper _contextWrapper = null;
	String _infoPaieName ="";
	/**
	 * Shown in the summary line and gates the share action; reloaded in onResume for an existing
	 * record, it stays 0 for a new one.
	 */
	int _infoPaieVarNb = 0;
	TextView _resume = null;
	Button _addVarPaie = null;
	List<VariablePaie> _varPaieList = null;
	/**
	 * Sent flag written by saveInfoPaie; loaded from the stored record or set by shareInfoPaie.
	 */
	boolean envoyer = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getActionBar().setIcon(android.R.color.transparent);

        setContentView(R.layout.activity_var_paie_list);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.infoPaie_title);
        
        varPaieListActivity = this;
        
        _contextWrapper = new ContextWrapper(getApplicationContext());
		_varPaieManager = new VarPaieManager(_contextWrapper);
		
		_title = (EditText) findViewById(R.id.infoPaie_title);
		_resume = (TextView) findViewById(R.id.infoPaie_resume);
		_addVarPaie = (Button) findViewById(R.id.infoPaie_addVarPaie);

		// An id of "0" means a new record, any other value a stored record id; parseInt throws on
		// non-numeric text.
		_infoPaieId = Integer.parseInt(getIntent().getExtras().getString("infoPaie_id"));
		
		if (_infoPaieId == 0)
		{
			_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
			
			// The preference holds the last id handed out, so a stored 5 gives this record id 6;
			// the counter is written back only in saveInfoPaie, so leaving without saving hands
			// out 6 again next time.
			_infoPaieId = _prefs.getInt("infoPaie_id", 0);
			_infoPaieId++;

			//permet de mettre le nom du mois avec la premiere lettre en majuscule
			Calendar calendar = Calendar.getInstance();
			_infoPaieName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
			_infoPaieName = _infoPaieName + " " + calendar.get(Calendar.YEAR);
			_infoPaieName = _infoPaieName + " - Sté 1";
			// Only the first character is upper-cased, so a month name starting in lower case gets
			// a capital, followed by the year and " - Sté 1".
			_infoPaieName = _infoPaieName.substring(0, 1).toUpperCase() + _infoPaieName.substring(1);
		}
		else
		{
			_new = false;
			// An existing record keeps its sent flag, so a later save does not reset it.
			envoyer = _varPaieManager.getInfoPaie(_infoPaieId).getEnvoyer();
		}
		
		
		_addVarPaie.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Saving first makes sure the record and the id counter exist before the category
				// screen stores a variable under this id.
				saveInfoPaie();
				
				Intent variablePaieIntent = new Intent(VarPaieListActivity.this, VarPaieCatActivity.class);
				variablePaieIntent.putExtra("infoPaie_id", Integer.toString(_infoPaieId));
				startActivity(variablePaieIntent);
			}
		});
		
	}
	
	public static VarPaieListActivity getInstance(){
		return varPaieListActivity;
	}

    @Override
    public void onResume() {
    	super.onResume();

		// Keeps the keyboard hidden whenever the screen comes back, even though the title field is
		// editable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    	if( !_new )
    	{
    		// Reloaded on every resume so that the name and count changed by other screens,
    		// including the " - RAS" path, show here.
    		InfoPaie listInfo = _varPaieManager.getInfoPaie(_infoPaieId);
    		_infoPaieName = listInfo.getName();
    		_infoPaieVarNb = listInfo.getVarPaieNb();
    	}
    	
    	// This overwrites any unsaved edit of the title field with the stored or default name.
    	_title.setText(_infoPaieName);
    	
    	String text = _infoPaieVarNb + " " + getString(R.string.infoPaie_VarPaie);
    	_resume.setText(text);
    	
    	setVarPaieButtonList();

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ndf_menu, menu);
		super.onCreateOptionsMenu(menu);
        return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case R.id.ndf_action_share:
				{
					// Sharing with no variables only shows a message; the count is the stored
					// value loaded in onResume.
					if(_infoPaieVarNb>0) {
						//Lance l'envoi du fichier
						shareInfoPaie();
					}
					else
					{
						Toast.makeText(this, getString(R.string.infoPaie_share_noVarPaie), Toast.LENGTH_LONG).show();
					}
					return true;
				}
			case R.id.ndf_action_done:
				{
					saveInfoPaie();
					quitActivity();
					return true;
				}
			// Up goes to MainVarPaie without saving, unlike the done action.
			case android.R.id.home:
				{
					Intent mainVarPaieIntent = new Intent(this, MainVarPaie.class);
					startActivity(mainVarPaieIntent);
					finish();
					return true;
				}
			case R.id.ndf_action_delete:
				{
					deleteInfoPaie();
					return true;
				}
		}

		return super.onOptionsItemSelected(item);
	}

	public void onClick(View arg0) {
		
	}

	//Permet de revenir à la liste des variables de paie
	public void quitActivity()
	{
		Intent varPaieIntent = new Intent(this, MainVarPaie.class);
        startActivity(varPaieIntent); 
        finish(); 
	}

	//Permet d'enregistrer l'info paie
	public void saveInfoPaie()
	{
		if(_new){
			// _prefs is only non-null for new records and _new guards this block, so the id
			// counter is written once, at the first save of a new record.
			SharedPreferences.Editor editor = _prefs.edit();
			editor.putInt("infoPaie_id", _infoPaieId);
			editor.apply();
			_new = false;
		}

		// A fresh InfoPaie is built from the screen state and passed to addInfoPaie under the same
		// id, which also serves for updates.
		InfoPaie info = new InfoPaie();
		info.setId(_infoPaieId);
		info.setName(_title.getText().toString());
		info.setVarPaieNb(_infoPaieVarNb);
		info.setEnvoyer(envoyer);

		_varPaieManager.addInfoPaie(info);

	}

	//Permet de supprimer l'info paie
	public void deleteInfoPaie()
	{
		 new AlertDialog.Builder(VarPaieListActivity.this)
		 .setTitle(R.string.infoPaie_deleteInfoPaieTitle)
		 .setMessage(R.string.infoPaie_deleteInfoPaie)
		 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // The screen leaves for MainVarPaie after deletion because its record is gone.
				 _varPaieManager.deleteInfoPaie(_infoPaieId);
				 
				 quitActivity();
			 }})
		 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // rien
			 }})
		 .setIcon(android.R.drawable.ic_dialog_alert)
		 .show();
	}

	//Permet de créer les différents boutons des variables de paie de l'info paie
	public void setVarPaieButtonList()
	{
		// A new, unsaved record has no variables to list.
		if(_new)return;

		LinearLayout varPaieButtonLayout = (LinearLayout) findViewById(R.id.VarPaieButtonContainer);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		lp.bottomMargin = 12;

		// Buttons are rebuilt from scratch on each resume so that added, edited or removed
		// variables appear.
		if(varPaieButtonLayout.getChildCount()>0)
			varPaieButtonLayout.removeAllViews();
		
		_varPaieList = _varPaieManager.listVarPaie(_infoPaieId);
		
		String[] list_varPaieCat = getResources().getStringArray(R.array.infoPaie_VarPaieCatArray);
		String[] list_varPaieCatIc = getResources().getStringArray(R.array.infoPaie_VarPaieCatArrayIc);

		for (int i=0;i<_varPaieList.size();i++)
		{
			Button button = new Button(this);

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String strDate = sdf.format(_varPaieList.get(i).getDateDebut());

			// Overtime is the sum of the five weekly fields, e.g. 2 + 3 + 0 + 0 + 1.5 gives 6.5,
			// shown as "6.5 H".
			float heuresup = _varPaieList.get(i).getHeureSupSem1()+_varPaieList.get(i).getHeureSupSem2()+_varPaieList.get(i).getHeureSupSem3()+_varPaieList.get(i).getHeureSupSem4()+_varPaieList.get(i).getHeureSupSem5();

			// The category number indexes both resource arrays, here for the label and below for
			// the icon.
			String b_text = "<big> <font color='#333333'>"+list_varPaieCat[_varPaieList.get(i).getVarPaieCat()] + "</font> </big><br /><small>"+ strDate +"</small><br />";
			
			// Category 3 adds the bonus amount with the currency string, and category 4 adds total
			// overtime; other categories show only the label and start date.
			if(_varPaieList.get(i).getVarPaieCat()==3)
			{
				b_text=b_text+ "<small>" + Float.toString(_varPaieList.get(i).getMontantPrime()) + getString(R.string.ndf_euro) + "</small>";
			}
			else if(_varPaieList.get(i).getVarPaieCat()==4)
			{
				b_text=b_text+  "<small>" + Float.toString(heuresup) + " H</small>";
			}
			
			button.setText(Html.fromHtml(b_text));
			// The variable id becomes the view id so the click listener can tell which variable
			// was tapped.
			button.setId(_varPaieList.get(i).getId());
			button.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier(list_varPaieCatIc[_varPaieList.get(i).getVarPaieCat()], "drawable", getPackageName()), 0, 0,0);
			button.setBackgroundResource(R.drawable.cost_button);
			button.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) 
				{
					Intent variablePaieIntent = new Intent(VarPaieListActivity.this, VarPaieActivity.class);
					variablePaieIntent.putExtra("infoPaie_id", Integer.toString(_infoPaieId));
					variablePaieIntent.putExtra("varPaie_id", Integer.toString(view.getId()));
					// The category is fetched again from the manager by record and variable id
					// instead of being captured in the loop.
					variablePaieIntent.putExtra("varPaieCat_id", Integer.toString(_varPaieManager.getVarPaie(_infoPaieId, view.getId()).getVarPaieCat()));
					startActivity(variablePaieIntent);
				}});

			varPaieButtonLayout.addView(button, lp);
		}

	}

	//Permet de partager l'info paie
	public void shareInfoPaie()
	{
		// The flag is set and saved before the file is built, so the record counts as sent even
		// when no file comes back.
		envoyer=true;
		saveInfoPaie();

		// genere le fichier excel
		File file = _varPaieManager.saveInfoPaieExcel(_infoPaieId);

		WebService ws = new WebService();
		((MyCompanyFiles)getApplication()).setType(ws.rk);

		// envoi fichier
		if (file != null)
		{
			Toast.makeText(VarPaieListActivity.this, getString(R.string.km_share_newFileSuccess),
					Toast.LENGTH_LONG).show();

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			// Same hand-off as the " - RAS" path in VarPaieCatActivity: a file URI in
			// EXTRA_STREAM, sent explicitly to Activity_Login_password.
			sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			sendIntent.putExtra("isAlerteRH", false);
			sendIntent.setClass(this, Activity_Login_password.class);
			startActivity(sendIntent);
		}

	}
	
	
}
