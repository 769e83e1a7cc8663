/*
 * Shows the depot types from a string array resource as a list with icons and, on a tap, starts a
 * new depot of the chosen type. The tapped type builds a Depot, which Gson serializes; it is
 * passed to ScanActivity together with a module marker and an empty page list, and this screen
 * then finishes. The adapter and the click listener each load the same type array, so a row's
 * position indexes both alike.
 */
package com.norlelix.depot;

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
import com.norlelix.geniusscan.camera.ScanActivity;

import java.util.ArrayList;

public class List_evenement extends BaseActivity {

	ListView list_evenement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_list_evenement_depot);
		Log.v("Liste_evenement onCreate ", "Début");
		list_evenement = (ListView) findViewById(R.id.list_choix_depot_type);

		// Read once here and captured by the listener, which indexes it with the same position the
		// adapter used for the row's text.
		final String[] list_type = getResources().getStringArray(R.array.list_depot_type);

		list_evenement.setAdapter(new typeListAdapter());

		list_evenement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				Toast.makeText(getApplicationContext(), list_type[position], Toast.LENGTH_SHORT).show();

				Intent i = new Intent();
				i.setClass(List_evenement.this, ScanActivity.class);

				String type = list_type[position];

				Log.v("Liste_evenement onItemClick ", "type - " + type);

				Depot depot = new Depot(type);

				Gson gson = new Gson();

				String json_depot = gson.toJson(depot);

				
				Log.v("Liste_evenement onItemClick ", "depot - " + json_depot);

				// The depot travels as a JSON string under the key "Depot", so the receiving
				// activity has to parse it back.
				i.putExtra("Depot", json_depot);

				i.putExtra("Module_Type", "Depot");
				
				// The page list starts empty, but the "lpage" key is always present in the intent.
				ArrayList<String> lpage = new ArrayList<>();
								
				i.putStringArrayListExtra("lpage", lpage);
				
				startActivity(i);
				// Finishing removes this chooser from the back stack, so going back from the scan
				// screen does not return here.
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

	class typeListAdapter extends BaseAdapter {

		/**
		 * The two arrays are paired by index: row i shows list_type[i] with the drawable named
		 * list_image[i], so list_image needs at least as many entries as list_type.
		 */
		String[] list_type = getResources().getStringArray(R.array.list_depot_type);
		String[] list_image = getResources().getStringArray(R.array.list_depot_type_icone);

		public typeListAdapter() {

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.v("Liste_evenement getView ", "Début");
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.item_list_evenement_depot, parent, false);

			TextView type = (TextView) view.findViewById(R.id.type_depot);
			ImageView image = (ImageView) view.findViewById(R.id.image_depot);

			type.setText(list_type[position]);

			Log.v("Liste_evenement getView ", "type.setTex - " + list_type[position]);
			// getIdentifier finds the icon by its drawable name at runtime and returns 0 when no
			// drawable has that name.
			int resourceImage = getResources().getIdentifier(list_image[position], "drawable", getPackageName());

			image.setImageResource(resourceImage);


			Log.v("Liste_evenement getView ", "Fin");

			return view;
		}

	}

}
