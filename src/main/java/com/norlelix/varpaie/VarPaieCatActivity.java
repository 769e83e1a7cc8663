/*
 * Shows the pay-variable categories for one pay info record and routes the user's choice. onCreate
 * reads the record id from the "infoPaie_id" extra. It fills the list through the inner adapter
 * from two parallel string arrays, one of labels and one of drawable names. Tapping the first row
 * asks for confirmation, then marks the record as sent, appends " - RAS" to its name, builds a
 * file through VarPaieManager and hands it to Activity_Login_password. Any other row opens
 * VarPaieActivity for a new variable of that category and closes this screen, and the home button
 * returns to VarPaieListActivity for the same record.
 */
package com.norlelix.varpaie;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.norlelix.alerterh.Activity_Login_password;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;

public class VarPaieCatActivity extends BaseActivity {
	
	ListView list_varPaie;
	/**
	 * Record id kept as the string received in the intent; it is parsed to int only when the
	 * record is loaded, and passed on unchanged to the next screens.
	 */
	String strInfopaieId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        this.getActionBar().setIcon(android.R.color.transparent);

		setContentView(R.layout.activity_list_varpaie_cat);
        // getExtras() is used directly, so the screen expects to be started with the "infoPaie_id"
        // extra, as VarPaieListActivity does.
        strInfopaieId = getIntent().getExtras().getString("infoPaie_id");
		
        list_varPaie = (ListView) findViewById(R.id.list_varpaiecat);
        
        
		// Same array the adapter reads, so a click position indexes the label shown on that row.
		final String[] list_varPaieCat = getResources().getStringArray(R.array.infoPaie_VarPaieCatArray);

		list_varPaie.setAdapter(new varPaieCatListAdapter());
		
		list_varPaie.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		        Toast.makeText(getApplicationContext(), list_varPaieCat[position], Toast.LENGTH_SHORT).show();

		        // The first category opens no editor: after confirmation it closes out the whole
		        // record.
		        if(position==0)
		        {
					 new AlertDialog.Builder(VarPaieCatActivity.this)
					 .setTitle(R.string.infoPaie_VarPaie_nothingToReport)
					 .setMessage(R.string.infoPaie_VarPaie_nothingToReport_text)
					 .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						 @Override
						 public void onClick(DialogInterface dialog, int which) {

							 ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
							 VarPaieManager varPaieManager = new VarPaieManager(contextWrapper);

							 //Marque l'info paie comme envoyée
							 InfoPaie info = varPaieManager.getInfoPaie(Integer.parseInt(strInfopaieId));
							 // The sent flag and new name are stored back under the same id
							 // through addInfoPaie, which serves as a save here as in
							 // VarPaieListActivity.saveInfoPaie; a name N becomes "N - RAS".
							 info.setEnvoyer(true);
							 info.setName(info.getName()+" - RAS");
							 varPaieManager.addInfoPaie(info);

							 //Lance l'enregistrement de l'info paie en excel
							 File file = varPaieManager.saveInfoPaieRASExcel(Integer.parseInt(strInfopaieId));

							 WebService ws = new WebService();
							 ((MyCompanyFiles)VarPaieCatActivity.this.getApplication()).setType(ws.rk);

							 // envoi fichier
							 if (file != null)
							 {
								 Toast.makeText(VarPaieCatActivity.this, getString(R.string.km_share_newFileSuccess),
										 Toast.LENGTH_LONG).show();

								 // The file travels as a file URI in EXTRA_STREAM to
								 // Activity_Login_password, targeted explicitly by setClass, with
								 // isAlerteRH false.
								 Intent sendIntent = new Intent();
								 sendIntent.setAction(Intent.ACTION_SEND);
								 sendIntent.setType("text/plain");
								 sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
								 sendIntent.putExtra("isAlerteRH", false);
								 sendIntent.setClass(VarPaieCatActivity.this, Activity_Login_password.class);
								 startActivity(sendIntent);
							 }
						 }})
					 .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

						 @Override
						 public void onClick(DialogInterface dialog, int which) {
							 // rien

						 }})
					 .setIcon(android.R.drawable.ic_dialog_alert)
					 .show();
	        	}
	        	else
	        	{
	        		// Other rows open the editor with varPaie_id "0" and the row position as
	        		// category id, all as strings; finish() drops this chooser so going back from
	        		// the editor skips it.
	        		Intent intent = new Intent();
	        		intent.setClass(VarPaieCatActivity.this, VarPaieActivity.class);
	        		intent.putExtra("infoPaie_id",strInfopaieId);
	        		// Example: tapping the row at index 3 sends varPaieCat_id "3" and varPaieType
	        		// set to the label at index 3.
	        		intent.putExtra("varPaieCat_id",""+position);
	        		intent.putExtra("varPaie_id","0");
	        		intent.putExtra("varPaieType", list_varPaieCat[position]);
	        		startActivity(intent);
	        		finish();
	        	}
			}});

		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_evenement, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				{
					// Up restarts the record's list screen with the same id instead of relying on
					// the back stack, then finishes this one.
					Intent variablePaieIntent = new Intent(this, VarPaieListActivity.class);
					variablePaieIntent.putExtra("infoPaie_id", strInfopaieId);
					startActivity(variablePaieIntent);
					finish();
					return true;
				}
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * Index i of the two arrays gives a row's label and its drawable name; getCount follows the
	 * label array, so the icon array needs at least as many entries.
	 */
	private class varPaieCatListAdapter extends BaseAdapter{
		String[] list_varPaieCat = getResources().getStringArray(R.array.infoPaie_VarPaieCatArray);
		String[] list_varPaieCatIc = getResources().getStringArray(R.array.infoPaie_VarPaieCatArrayIc);
		
		public int getCount() {
			return list_varPaieCat.length;
		}

		public Object getItem(int i) {
			return list_varPaieCat[i];
		}

		public long getItemId(int i) {
			// Every row reports id 0; the click handler relies on position only.
			return 0;
		}

		public View getView(final int position, View view, ViewGroup viewgroup) {
			// Each call inflates a fresh row and ignores the recycled view passed in.
			view = getLayoutInflater().inflate(R.layout.item_list_varpaie_cat, viewgroup,false);
			
			TextView type_varPaie_textView= (TextView) view.findViewById(R.id.type_varpaie);	
			ImageView image_varPaie_imageView = (ImageView) view.findViewById(R.id.image_varpaie);

			type_varPaie_textView.setText(list_varPaieCat[position]);
			// The drawable is looked up by name in this package; getIdentifier returns 0 when no
			// such name exists.
			image_varPaie_imageView.setImageResource(getResources().getIdentifier(list_varPaieCatIc[position], "drawable", getPackageName()));
			
			return view;
		}

	}
	
}
