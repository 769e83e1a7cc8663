/*
 * Home screen for alertes. When created, it loads the stored alertes through Alerte_Manager_File
 * and shows them in reverse list order, each with date, type, person and a shared or not-shared
 * marker. The add button opens the type picker List_evenement. Tapping a row reloads that alerte
 * from disk by its id and, unless it is already shared, opens Evenement for it. Both paths finish
 * this activity, so the list is rebuilt from the files on the next visit. That is also when
 * get_alertes purges alertes older than thirty days.
 */
package com.norlelix.alerterh;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main_Alerte_RH extends BaseActivity {

	String	str="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main__alerte__rh);
		Log.v("Main_Alerte_RH onCreate ", "Début");
		Button		addalerte		= (Button)findViewById(R.id.add_alerte);	
		final ListView list_alerte			= (ListView)findViewById(R.id.list_alerte);	

		final	Alerte_Manager	alerteManager = new  Alerte_Manager_File (new ContextWrapper(this.getApplicationContext()));
		Log.v("Main_Alerte_RH onCreate ", "alerteManager OK");
		// The list is read once here, and later changes to the files show only when the activity
		// is created again.
		final	alerteListAdapter	myalerteListAdapter = new alerteListAdapter (alerteManager.get_alertes());
		list_alerte.setAdapter(myalerteListAdapter);
		Log.v("Main_Alerte_RH onCreate ", "list_alerte OK");
		addalerte.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				Intent		intent = new Intent();
				intent.setClass(Main_Alerte_RH.this,List_evenement.class);

				startActivity(intent);
				//fermeture de la page de type
				finish();

			}
		});
		Log.v("Main_Alerte_RH onCreate ", "Fin");
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Pas de menu
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 final int itemId = item.getItemId();
	        // Home opens the tools menu and finishes, then still falls through to the superclass
	        // handler.
	        if (itemId == android.R.id.home) {
	            Intent intent = new Intent(this, MenuOutilsActivity.class);
	            startActivity(intent);
	            finish();
	        }
			 if (itemId == R.id.action_settings) {
				 return true;
	        }
		return super.onOptionsItemSelected(item);
	}


	class alerteListAdapter extends BaseAdapter{

		/**
		 * Formats dates as a two-digit day and month followed by a four-digit year, separated by
		 * slashes.
		 */
		SimpleDateFormat 	monfmt	=  new SimpleDateFormat("dd/MM/yyyy");
		String[] list_type = getResources().getStringArray(R.array.list_type);
		String[] list_image = getResources().getStringArray(R.array.list_type_icone);
		Map<String, String> dic = new HashMap<String, String>();
		List<Alerte> liste;
		public alerteListAdapter(List<Alerte> list)	{
			int nb= list_type.length;
			// Maps each type name to its icon name by index, so getView can find the icon from an
			// alerte's type.
			for (int i=0;i<nb;i++) dic.put(list_type[i], list_image[i]);
			liste = list;
		}

		@Override
		public int getCount() {		
			return liste.size();
		}

		@Override
		public Object getItem(int position) {
			return liste.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View viewRecycle, ViewGroup parent) {
			View		alerteItem = getLayoutInflater().inflate(R.layout.item_list_instance_evenement, parent, false);

			TextView	dateView	= (TextView)alerteItem.findViewById(R.id.date_alerte);
			TextView	type	= (TextView)alerteItem.findViewById(R.id.type_alerte);
			TextView	personnel	= (TextView)alerteItem.findViewById(R.id.personne_alerte);
			TextView	id	= (TextView)alerteItem.findViewById(R.id.id_alerte);

			ImageView 	imageview 	= (ImageView)alerteItem.findViewById(R.id.image_alerte_instance);
			// images shared / non shared
			ImageView 	imageviewstate 	= (ImageView)alerteItem.findViewById(R.id.image_alerte_states);

			// Rows run from the end of the list: with 3 alertes, position 0 shows index 2 and
			// position 2 shows index 0.
			int reversePosition = liste.size() - position -1;
			Alerte alerte = liste.get(reversePosition);

			dateView.setText(monfmt.format(alerte.getDate()));
			// The type is shown trimmed, and the click handler reads it back from this view, so
			// the trimmed text is what travels onward.
			type.setText(alerte.getType().trim());
			personnel.setText ( alerte.getPrenom().trim() +"  " + alerte.getNom().trim());
			id.setText (alerte.getId() +"");
			if (alerte.isShared)
				imageviewstate.setBackgroundResource(R.drawable.ic_alertrh_shared);
			else 
				imageviewstate.setBackgroundResource(R.drawable.ic_alertrh_non_shared);


			// The lookup uses the stored type untrimmed, and a type not listed in list_type has no
			// entry in dic.
			imageview.setImageResource( getResources().getIdentifier(dic.get(alerte.getType()), "drawable", getPackageName()));

			alerteItem.setOnClickListener(new  View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The id and type come from the row's own TextViews rather than from the
					// adapter's list, so the stored file is read again.
					TextView	tempid	= (TextView)arg0.findViewById(R.id.id_alerte);
					TextView	temptype	= (TextView)arg0.findViewById(R.id.type_alerte);
					String id = tempid.getText().toString();
					String type = temptype.getText().toString();

					Alerte_Manager manager = new  Alerte_Manager_File (new ContextWrapper(Main_Alerte_RH.this.getApplicationContext()));
					// The text was written from getId just above, so it is a decimal integer.
					int alerteId = Integer.parseInt(id);
					// Reads the alerte stored under the row's id.
					Alerte _alerte =  manager.get_alerte(alerteId);

					if (_alerte.isShared)
					{
						// alerte déjà partagée : pas de poursuite
					}
					else
					{
						Toast toast = Toast.makeText(Main_Alerte_RH.this.getApplicationContext(), type, Toast.LENGTH_SHORT);
						toast.show();
						// on lance l'activité evenement
						Intent		intent = new Intent();
						intent.setClass(Main_Alerte_RH.this,Evenement.class);
						// A fresh Alerte of the type is sent as JSON, with the stored id passed
						// separately as the string extra "Id". List_evenement, by contrast, sends
						// no "Id".
						String	seralerte = new Gson().toJson(new Alerte(type));
						intent.putExtra("Alerte", seralerte);
						intent.putExtra("Id", id);
						intent.putExtra("strType", type);

						startActivity(intent);
						//fermeture de la page
						finish();
					}
				}
			});
			return alerteItem;
		}
	}

}
