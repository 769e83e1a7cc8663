/*
 * Lists the stored depots newest first and offers a button that opens the type chooser. The depots
 * come from Depot_Manager_File.get_depots, which also deletes files older than 30 days, so every
 * opening of this screen prunes storage. Tapping a row reloads storage and reads the depot by the
 * id shown in that row. Only when that depot is not shared does the tap open Evenement with the id
 * and type; a tap on a shared depot does nothing.
 */
package com.norlelix.depot;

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
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main_Depot extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		
		
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_main_depot);

		Log.v("Main_Depot onCreate ", "Début");
		final Button add = (Button) findViewById(R.id.add_depot);

		final ListView liste = (ListView) findViewById(R.id.list_depot);

		Depot_Manager_File depotManager = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
		// Loaded once in onCreate; the list does not refresh while the activity stays open.
		List<Depot> list_depot = depotManager.get_depots();

		Log.v("Main_Depot onCreate ", "depotManager OK");

		liste.setAdapter(new depotListAdapter(list_depot));

		Log.v("Main_Depot onCreate ", "list_depot OK");

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent();
				i.setClass(Main_Depot.this, List_evenement.class);
				startActivity(i);
				// This screen is finished, so its list is rebuilt from storage the next time it is
				// started.
				finish();

				
				
				
			}
		});


		Log.v("Main_Depot onCreate ", "Fin");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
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

	class depotListAdapter extends BaseAdapter {

		/**
		 * Formats each row's date as day/month/year.
		 */
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

		String[] list_type = getResources().getStringArray(R.array.list_depot_type);
		String[] list_image = getResources().getStringArray(R.array.list_depot_type_icone);

		/**
		 * Maps each depot type to the name of its icon, built from two resource arrays paired by
		 * index.
		 */
		Map<String, String> dic = new HashMap<String, String>();

		List<Depot> liste;

		public depotListAdapter(List<Depot> liste) {

			// list_image needs at least as many entries as list_type or this loop throws; a
			// repeated type keeps the icon of its last occurrence.
			for (int i = 0, len = list_type.length; i < len; i++) {
				dic.put(list_type[i], list_image[i]);
			}
			this.liste = liste;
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = getLayoutInflater().inflate(R.layout.item_list_instance_evenement_depot, parent, false);

			TextView date = (TextView) view.findViewById(R.id.date_depot);
			TextView type = (TextView) view.findViewById(R.id.type_depot);
			TextView id = (TextView) view.findViewById(R.id.id_depot);
			ImageView image_instance = (ImageView) view.findViewById(R.id.image_depot_instance);
			ImageView image_state = (ImageView) view.findViewById(R.id.image_depot_states);

			// Newest depots first
			Depot depot = liste.get(liste.size() - position - 1);

			Log.v("Main_Depot getView ", "depot : " + depot);

			date.setText(format.format(depot.getDate()));
			type.setText(depot.getType().trim());
			id.setText("" + depot.getId());

			if (depot.isShared) {
				image_state.setBackgroundResource(R.drawable.ic_alertrh_shared);
			} else {
				image_state.setBackgroundResource(R.drawable.ic_alertrh_non_shared);
			}

			// The icon is looked up with the stored type string untrimmed, so that string must
			// match a list_depot_type entry exactly.
			int resourceImage = getResources().getIdentifier(dic.get(depot.getType()), "drawable", getPackageName());

			image_instance.setImageResource(resourceImage);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// The id and type are read back from the row's own text views, so the click
					// uses what getView displayed, including the trimmed type.
					TextView idEvenement = (TextView) view.findViewById(R.id.id_depot);
					TextView typeEvenement = (TextView) view.findViewById(R.id.type_depot);

					String strId = idEvenement.getText().toString();
					String strType = typeEvenement.getText().toString();

					Depot_Manager_File depotManager = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
					// The returned list is discarded; the call only prunes expired files before
					// the lookup below.
					depotManager.get_depots();
					
					// Reads the depot stored under the row's id. Only depots that are not shared
					// open for editing.
					if (!depotManager.get_depot(Integer.parseInt(strId)).isShared) {

						Toast.makeText(getApplicationContext(), strType, Toast.LENGTH_SHORT).show();

						Intent i = new Intent();
						i.setClass(Main_Depot.this, Evenement.class);

						String strDepot = "";
						Gson gson = new Gson();
						// A fresh Depot built from the type is sent rather than the stored one;
						// the stored depot's id goes separately under "Id".
						strDepot = gson.toJson(new Depot(strType));

						i.putExtra("Depot", strDepot);
						i.putExtra("Id", strId);
						i.putExtra("strType", strType);

						startActivity(i);
						finish();
					}

				}
			});

			return view;
		}

	}

}
