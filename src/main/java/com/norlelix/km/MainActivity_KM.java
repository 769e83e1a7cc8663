/*
 * Shows the archives read from Database_IK and opens Activity_Archivage for the one tapped or for
 * a newly created one. The list is reloaded in every onResume, so changes made in the opened
 * screen appear on return, and the click listener reads the same list the adapter shows. An
 * archive travels to the next screen as Gson JSON under the "Archivage" extra. On creation it also
 * asks for fine location permission if it is not yet granted.
 */
package com.norlelix.km;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;
import com.google.gson.Gson;

import java.util.List;

public class MainActivity_KM extends BaseActivity {

	ListView list_archivage_view;
	List<Archivage_KMPath> liste_archivage;

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; other
	 * codes go to the superclass.
	 */
	private static final int ACCES_FINE_LOCATION_PERMISSION_REQUEST = 791;

	int permissionCheck = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		ActionBar actionBar = getActionBar();
		actionBar.setIcon(android.R.color.transparent);

		setContentView(R.layout.activity_main_activity__km);

		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		Log.e("KMGetLocationActivity", " permissionCheck = " + permissionCheck);

		if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCES_FINE_LOCATION_PERMISSION_REQUEST);
		}

		Log.v("MainActivity_KM onCreate ", "Début");

		list_archivage_view = (ListView) findViewById(R.id.liste_archivage);

		// The listener needs list_archivage_view, so this call must follow findViewById;
		// liste_archivage is filled only in onResume, which runs before any click.
		setAction();

		Log.v("MainActivity_KM onCreate ", "Fin");

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {

			case ACCES_FINE_LOCATION_PERMISSION_REQUEST: {

				// A denial does not stop the screen; it only leads to a call of
				// shouldShowRequestPermissionRationale.
				if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

					shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);

				}

				break;
			}

			default: {

				super.onRequestPermissionsResult(requestCode, permissions, grantResults);

			}
		}

	}

	void setAction() {

		Log.v("MainActivity_KM setAction ", "Début");

		list_archivage_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.v("MainActivity_KM setAction ", "onItemClick Début");



				Archivage_KMPath archivage;
				Intent intent;
				String text_object;

				// position indexes liste_archivage, the list handed to the adapter in the latest
				// onResume, so both agree on which archive sits in each row.
				archivage = liste_archivage.get(position);

				intent = new Intent();
				intent.setClass(MainActivity_KM.this, Activity_Archivage.class);

				Gson gson = new Gson();
				text_object = gson.toJson(archivage);

				Log.v("MainActivity_KM setAction ", "onItemClick text_object = " + text_object);

				// The archive is passed as JSON text under the same "Archivage" key that the
				// new-archive menu branch uses.
				intent.putExtra("Archivage", text_object);

				startActivity(intent);

				Log.v("MainActivity_KM setAction ", "onItemClick Fin");

			}
		});

		Log.v("MainActivity_KM setAction ", "Fin");

	}



	@Override
	protected void onResume() {
		super.onResume();

		Database_IK data;

		data = new Database_IK(getApplicationContext());
		// A new Database_IK is opened on each resume and a fresh adapter is set, replacing the
		// previous list.
		liste_archivage = data.getAllArchivages();

		list_archivage_view.setAdapter(new archivageList(liste_archivage));


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main_activity__km, menu);

		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		if (id == android.R.id.home) {

			// Before going to the tools menu, the archive screen is closed if its static instance
			// is still held, and then this activity finishes.
			if(Activity_Archivage.getInstance() != null){
				Activity_Archivage.getInstance().finish();
			}

			Intent intent;
			intent = new Intent(this, MenuOutilsActivity.class);
			startActivity(intent);
			finish();

			return true;

		}  else if(id == R.id.km_new_archivage) {

			Intent intent;
			String current_object;
			Database_IK data;
			Archivage_KMPath archivage;

			intent = new Intent();
			intent.setClass(MainActivity_KM.this, Activity_Archivage.class);

			data = new Database_IK(getApplicationContext());
			// The new archive comes from create_archivage and is sent in the same JSON form as a
			// tapped one.
			archivage = data.create_archivage();

			current_object = (new Gson()).toJson(archivage);
			intent.putExtra("Archivage", current_object);

			startActivity(intent);

			return true;

		}

		return super.onOptionsItemSelected(item);

	}



	/**
	 * Adapter over the list reference it is given; getItemId returns the archive's id rather than
	 * its position.
	 */
	class archivageList extends BaseAdapter {

		List<Archivage_KMPath> liste_archivage;

		public archivageList(List<Archivage_KMPath> list) {

			this.liste_archivage = list;

		}

		@Override
		public int getCount() {

			return liste_archivage.size();

		}

		@Override
		public Object getItem(int position) {

			return liste_archivage.get(position);
		}

		@Override
		public long getItemId(int position) {

			return liste_archivage.get(position).getId();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Log.v("MainActivity_KM archivageList ", "getView Début");

			// A new row is inflated on every call and convertView is ignored, so nothing carries
			// over between rows; the send icon therefore only needs setting when the archive has
			// been sent.
			View ligne = getLayoutInflater().inflate(R.layout.item_archivage_km, parent, false);

			TextView label_archivage;
			TextView nb_path;
			ImageView send;

			label_archivage = (TextView) ligne.findViewById(R.id.label_archivage);
			nb_path = (TextView) ligne.findViewById(R.id.nb_path);
			send = (ImageView) ligne.findViewById(R.id.archivage_send);

			Archivage_KMPath archivage = liste_archivage.get(position);

			if(archivage.getIsModify() == true) {

				label_archivage.setText(archivage.getLabel());

			}else {

				label_archivage.setText(archivage.getLabel());

			}

			// Shows "<count> trajets / <sum> km" from the archive's path count and distance total.
			nb_path.setText(archivage.getNb_path() + " trajets" + " / " + archivage.getSum_distance() + " km");

			if(archivage.getSend() == true) {

				send.setImageResource(R.drawable.picto_ok);

			}

			Log.v("MainActivity_KM archivageList ", "getView Fin");

			return ligne;

		}

	}

}
