/*
 * Lists the alerte types from the list_type string array, each with an icon, and starts a new
 * alerte when one is picked. Tapping a row builds an Alerte of that type and sends it to the
 * Evenement activity, as Gson JSON under "Alerte" with the raw type under "strType". This screen
 * then finishes, so Back does not return to it.
 */
package com.norlelix.alerterh;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.google.gson.Gson;

public class List_evenement extends BaseActivity {

	ListView list_evenement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);

		setContentView(R.layout.activity_list_evenement);
		Log.v("Liste_evenement onCreate ", "Début");
		list_evenement	= (ListView)findViewById(R.id.list_type);
		// This is the same array the adapter reads, so the clicked position indexes the type shown
		// in that row.
		final String[] list_type = getResources().getStringArray(R.array.list_type);
		final typeListAdapter	mytypeListAdapter = new typeListAdapter ();
		list_evenement.setAdapter(mytypeListAdapter);

		list_evenement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View viewClicked, 
					int position, long id) {
				Toast toast = Toast.makeText(getApplicationContext(), list_type[position], Toast.LENGTH_SHORT);
				toast.show();

				// on lance l'activité evenement
				Intent		intent = new Intent();
				intent.setClass(List_evenement.this,Evenement.class);

				// On crée une alerte à partir du type
				String type = list_type[position];
				Log.v("Liste_evenement onItemClick ", "type - " + type);
				// Only the type is set here. The new alerte is not saved; Evenement receives it as
				// JSON.
				Alerte alerte = new Alerte(type);
				String	seralerte = new Gson().toJson(alerte);
				Log.v("Liste_evenement onItemClick ", "alerte - " + seralerte);
				intent.putExtra("Alerte", seralerte);
				intent.putExtra("strType", type);

				startActivity(intent);
				//fermeture de la page de type
				finish();

			}
		});
		Log.v("Liste_evenement onCreate ", "Fin");

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_list_evenement, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	class typeListAdapter extends BaseAdapter{

		/**
		 * Types and icon names are paired by index. list_type drives getCount, so list_type_icone
		 * needs at least as many entries.
		 */
		String[] list_type = getResources().getStringArray(R.array.list_type);
		String[] list_image = getResources().getStringArray(R.array.list_type_icone);	

		public typeListAdapter()	{

		}

		@Override
		public int getCount() {		
			return list_type.length;
		}

		@Override
		public Object getItem(int position) {
			return list_type[position];
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, and the click handler works from the position instead.
			return 0;
		}
		@Override
		public View getView(int position, View viewRecycle, ViewGroup parent) {
			Log.v("Liste_evenement getView ", "Début");
			// A new row is inflated on every call, and the recycled view is not reused.
			View		typeItem = getLayoutInflater().inflate(R.layout.item_list_evenement, parent, false);
			TextView	type = (TextView)typeItem.findViewById(R.id.type_alerte);
			ImageView 	image = (ImageView)typeItem.findViewById(R.id.image_alerte);

			type.setText(list_type[position]);
			Log.v("Liste_evenement getView ", "type.setTex - " + list_type[position]);
			// The icon entry is a drawable resource name, looked up by name at run time in this
			// package. A name with no matching drawable gives 0.
			image.setImageResource(getResources().getIdentifier(list_image[position], "drawable", getPackageName()));
			Log.v("Liste_evenement getView ", "Fin");
			return typeItem;
		}
	}



}
