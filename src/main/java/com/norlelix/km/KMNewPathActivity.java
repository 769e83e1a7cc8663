/*
 * Edits one mileage path: the path arrives as JSON in the launch intent, its title, date, client
 * and car are shown, and saveKM writes the edits both to KMManager and to Database_IK. The address
 * buttons, the favorites picker and the car form are separate activities that receive the path id,
 * and onResume reads the stored path back so the button labels and the car choice show what those
 * screens saved. Clients are kept in shared preferences as one semicolon-separated string, and
 * cars come from KMManager.listCar. Both spinners list "none" at index 0, then the entries, then
 * the add and delete actions last. The remaining actions open a map app with the stored
 * coordinates, save a favorite copy, build the reversed return path or delete the path.
 */
package com.norlelix.km;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Reads every widget in onCreate and never waits on a result, because the other screens write into
 * KMManager under _id and onResume reloads from there.
 */
public class KMNewPathActivity extends BaseActivity {
	
	Button _add1Button = null;
	Button _add2Button = null;
	Button _addFavButton = null;
	Button _go = null;
    Button _create_retour = null;
	EditText _title = null;
	/**
	 * Key of this path in KMManager, taken from the incoming path and used as "km_id" for every
	 * screen this one starts.
	 */
	int _id = 0;
	/**
	 * Stored copy of the path, loaded only in onResume and only when KMManager already knows _id;
	 * while it is null both map buttons show a toast instead of opening a map.
	 */
	KMPath _km = null;
	KMManager _kmManager = null;
	ContextWrapper _contextWrapper = null;
	SharedPreferences _prefs = null;
	/**
	 * Always "year,month,day" with a 1-based month, because it is written by showDate and split
	 * again on commas in onCreate.
	 */
	String _date = "";
	TextView _dateText = null;
	int _year = 0;
	/**
	 * Holds a 1-based month; onCreateDialog subtracts one before passing it to DatePickerDialog.
	 */
	int _mth = 0;
	int _day = 0;
	Calendar _calendar = null;
	Button _changeDate = null;
	String _client = "";
	Spinner _clientSpinner = null;
	/**
	 * Shared-preferences key of the client list, a single string of names joined by ";" and kept
	 * sorted each time a client is added.
	 */
	String CLIENT_PREF = "clientList";
	
	Spinner _carSpinner = null;
	Car _car;
	
	/**
	 * Dialog id for the activity's managed dialogs; onCreateDialog matches on it to build the date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 999;
	
	/**
	 * Latest saved state of the path being edited; saveKM replaces it, and the return-trip and
	 * delete actions read their values and ids from it.
	 */
	KMPath path;
	/**
	 * Passed through to Database_IK.create_path and to the next instance of this screen, so a
	 * return path is created under the same value.
	 */
	int id_archivage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		//Transparent icon for launch bar
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_kmnew_path);
		android.app.ActionBar bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		this.setTitle(getString(R.string.km_newPathName));

		Intent i = getIntent();
		
		Gson gson = new Gson();
		String path_json = i.getStringExtra("Path");
		// The "Path" extra must hold a KMPath in JSON, because path is dereferenced right below
		// without a null check.
		path = gson.fromJson(path_json, KMPath.class);
		id_archivage = i.getIntExtra("id_archivage", 0);
		
		boolean loadFav = i.getBooleanExtra("loadFav", false);
		_id = path.getId();
		
		_prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);

		_contextWrapper = new ContextWrapper(getApplicationContext());
		
		_kmManager = new KMManager(_contextWrapper);
		// Hands the incoming path to KMManager before any lookup by _id, so the title, date,
		// client and car below are read from the manager's copy.
		_kmManager.saveKM(path);
		_car = new Car();

		_title = (EditText)findViewById(R.id.km_title);
		_add1Button = (Button)findViewById(R.id.km_add1);
		_add2Button = (Button)findViewById(R.id.km_add2);
		_clientSpinner = (Spinner)findViewById(R.id.km_client);
		_addFavButton = (Button)findViewById(R.id.km_addFav);
		_go = (Button)findViewById(R.id.km_go);
        _create_retour = (Button)findViewById(R.id.create_retour);
		
		_carSpinner = (Spinner)findViewById(R.id.carSpinner);
		
		//show the name of the path in the title field
		if(_kmManager.existingKM(_id)){
			_title.setText(_kmManager.getKM(_id).getName());
		}
		else _title.setText(getString(R.string.km_path)+" "+Integer.toString(_id));

		// Date
		_dateText = (TextView) findViewById(R.id.km_txtDate);
		_changeDate = (Button)findViewById(R.id.km_changeDate);
		_calendar = Calendar.getInstance();
		_date = path.getDate();
		
		// An empty stored date means a new path, so today's date is shown; a Calendar month index
		// of 2, for example, goes to showDate as 3.
		if(_date.trim().equalsIgnoreCase("")){
			_year = _calendar.get(Calendar.YEAR);
			_mth = _calendar.get(Calendar.MONTH);
			_day = _calendar.get(Calendar.DAY_OF_MONTH);
			showDate(_year, _mth + 1, _day);
		}
		else{
			_date = _kmManager.getKM(_id).getDate();
			// Splits the "year,month,day" string written by showDate. Month 3 in the text becomes
			// Calendar index 2 here and stays 3 on screen.
			String[] date = _date.split(",");
			_year = Integer.parseInt(date[0]);
			_mth = Integer.parseInt(date[1]);
			_day = Integer.parseInt(date[2]);
			_calendar.set(_year, _mth - 1, _day);
			showDate(_year, _mth, _day);
			
			// select the right client
			_client = _kmManager.getKM(_id).getClient();
			
			_car = _kmManager.getKM(_id).getCar();
			Log.e("car", "vehicule : " + _car);
		}

		// Both the button and the date text open the same managed date dialog.
		_changeDate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		_dateText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		// set click action for the buttons
		_add1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveKM();
				Intent myIntent = new Intent(KMNewPathActivity.this, KMGetLocationActivity.class);
				myIntent.putExtra("address", 1);
				myIntent.putExtra("km_id", _id);
				startActivity(myIntent);
			}
		});
		
		_add2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveKM();
				Intent myIntent = new Intent(KMNewPathActivity.this, KMGetLocationActivity.class);
				myIntent.putExtra("address", 2);
				myIntent.putExtra("km_id", _id);
				startActivity(myIntent);
			}
		});
		
		_addFavButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveFav();
			}
		});
		
		// Offers two map apps. Each one uses coordinates only from _km, and a latitude of exactly
		// 0 counts as no location.
		_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				  new AlertDialog.Builder(KMNewPathActivity.this).setTitle(getString(R.string.km_goWith))
				  .setPositiveButton("Google Map", new DialogInterface.OnClickListener() {
	    		        public void onClick(DialogInterface dialog, int which) {
	    		        	if(_km != null){
	    		        		
	    		        		String url = "http://maps.google.com/maps?saddr=";
		    		        	
	    		        		// verify existence of location
	    		        		boolean send = false;
	    		        		// With both ends set, the URL has a start and a destination. With
	    		        		// one end set, that point alone goes in as the start, and with
	    		        		// neither set a toast is shown.
	    		        		if(_km.getLat_1() != 0 && _km.getLat_2() != 0){
	    		        			url = "http://maps.google.com/maps?saddr="+Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1())+"&daddr="+Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
	    		        			send = true;
	    		        		}
	    		        		else if(_km.getLat_1() != 0){
	    		        			url = "http://maps.google.com/maps?saddr="+Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1());
	    		        			send = true;
	    		        		}
	    		        		else if(_km.getLat_2() != 0){
	    		        			url = "http://maps.google.com/maps?saddr="+Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
	    		        			send = true;
	    		        		}
	    		        		else {
	    		        			Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
	    		        		}
	    		        		
	    		        		if(send == true){
	    		        			Intent sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    		        			startActivity(sharingIntent);
	    		        			getPackageManager();
	    		        		}
	    		        	}
	    				    else
	    				    {
	    				    	Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
	    				    }
	    		        }
	    		    })
	    		    .setNegativeButton("Waze", new DialogInterface.OnClickListener() {
	    		        public void onClick(DialogInterface dialog, int which) {
	    		        	
	    		        	if(_km != null){
	    		        		String url = "";
	    		        	
	    		        		// verify the presence of locations and send it
	    		        		boolean send = false;
	    		        		if(_km.getLat_1() != 0 && _km.getLat_2() != 0){
	    		        		    url = "?saddr="+Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1())+"&daddr="+Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
	    		        			send = true;
	    		        		}
	    		        		else if(_km.getLat_1() != 0){
	    		        		    url = "?saddr="+Double.toString(_km.getLat_1())+","+Double.toString(_km.getLon_1());
	    		        			send = true;
	    		        		}
	    		        		else if(_km.getLat_2() != 0){
	    		        		    url = "?saddr="+Double.toString(_km.getLat_2())+","+Double.toString(_km.getLon_2());
	    		        			send = true;
	    		        		}
	    		        		else {
	    		        			Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
	    		        		}

	    		        		if(send == true){
		    		        		// The link is built from the second point's coordinates. If no
		    		        		// installed activity can open it, the catch opens that app's
		    		        		// store page instead.
		    		        		url = "waze://?ll="+String.valueOf(_km.getLat_2())+","+String.valueOf(_km.getLon_2())+"&navigate=yes";
		    				        try
		    				        {
		    				            Intent sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    				            startActivity(sharingIntent);
		    				        }
		    				        catch (ActivityNotFoundException ex)
		    				        {
		    				            Intent sharingIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
		    				            startActivity(sharingIntent);
		    				        }
	    		        		}
	    		        	}
	    				    else
	    				    {
	    				    	Toast.makeText(KMNewPathActivity.this, getString(R.string.km_share_noKMMaps), Toast.LENGTH_LONG).show(); 
	    				    }
	    		        }
	    		    }).show();
			}
		});

        // Builds the reversed trip and reopens this screen on it. This instance finishes
        // afterwards, so the back stack holds only the return path.
        _create_retour.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
				String json_path_retour = "";
				Intent myIntent = new Intent();
				myIntent.setClass(KMNewPathActivity.this, KMNewPathActivity.class);


				Database_IK db = new Database_IK(KMNewPathActivity.this.getApplicationContext());
				KMPath path_retour = db.create_path(id_archivage);

				//sauvegarde des modifications dans la base de donnée
				saveKM();

				// create the return path, reverse the origin and the destination and put in the database
				String nom = "retour_" + path.getName();
				path_retour.setName(nom);

				path_retour.setDate(path.getDate());
				path_retour.setClient(path.getClient());
				// Swaps start and end: address, latitude and longitude 1 take the values of end 2
				// and the reverse, while distance, date, client and car are copied unchanged.
				path_retour.setAdd_1(path.getAdd_2());
				path_retour.setAdd_2(path.getAdd_1());
				path_retour.setLat_1(path.getLat_2());
				path_retour.setLat_2(path.getLat_1());
				path_retour.setLon_1(path.getLon_2());
				path_retour.setLon_2(path.getLon_1());
				path_retour.setDist(path.getDist());
				path_retour.setCar(path.getCar());

				myIntent.putExtra("id_archivage", id_archivage);

				Gson gson = new Gson();
				json_path_retour = gson.toJson(path_retour);
				myIntent.putExtra("Path", json_path_retour);
				// The return path is committed to the database before the new screen opens, and
				// the new screen also receives it as the "Path" JSON.
				path_retour.commit(new Database_IK(KMNewPathActivity.this.getApplicationContext()));

				startActivity(myIntent);
				KMNewPathActivity.this.finish();
            }
        });
		
		setClientSpinner(_client);
		
		_clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// The selected label is compared with the action labels, so a client whose name
				// equals one of those labels would trigger that action.
				String choice = arg0.getItemAtPosition(arg2).toString();
				if(choice.equals(getString(R.string.ndf_clientAdd))){
					final EditText addClient = new EditText(KMNewPathActivity.this);
					addClient.setInputType(InputType.TYPE_CLASS_TEXT);
					
				    new AlertDialog.Builder(KMNewPathActivity.this)
				    .setTitle(getString(R.string.ndf_clientAlertTitle))
				    .setView(addClient)
				    .setPositiveButton(getString(R.string.ndf_clientAlertOk), new DialogInterface.OnClickListener(){
	    		        public void onClick(DialogInterface dialog, int which) {
	    		    			String listClient = _prefs.getString(CLIENT_PREF, "");
	    		    			// Semicolons are removed from the name because the list is stored
	    		    			// joined by ";". An empty name leaves the list and the spinner
	    		    			// untouched.
	    		    			_client = addClient.getText().toString().replace(";", "");
	    		    			
	    		    			if(_client.compareTo("")!=0){
	    		    				if(listClient.compareTo("")!=0){
	    		        				// Appends the new name and sorts the whole list again. For
	    		        				// example, "B;D" plus "C" is split to B, D, C, sorted and
	    		        				// rejoined as "B;C;D". A name already in the list is added
	    		        				// a second time.
	    		        				String dataSorted = listClient+";"+_client;
	    		        				String [] dataClients = dataSorted.split(";");
	    		        				Arrays.sort(dataClients);
										listClient=dataClients[0];
	    		        				for(int i=1;i<dataClients.length;i++){
	    		        					listClient += ";"+dataClients [i];
	    		        				}
	    		    				}
	    		    				else{
	    		    					listClient=_client;
	    		    				}
	    		    				
	    		        			_prefs.edit().putString(CLIENT_PREF, listClient).apply();
	    		    				// Rebuilding the spinner with the new name selects it in place
	    		    				// of the "add" entry.
	    		    				setClientSpinner(_client);
	    		    			}
	    		        }
	    		    }).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener(){
	    		        public void onClick(DialogInterface dialog, int which) {
	    		        	// Cancel moves the spinner back to "none" so the action entry does not
	    		        	// stay selected.
	    		        	_clientSpinner.setSelection(0);
	    		        }
	    		    }).show();
				}
				
				if(choice.equals(getString(R.string.ndf_clientDelete))){
		    		        // The delete dialog lists only the stored clients, without the none,
		    		        // add and delete entries.
		    		        final Spinner deleteSpinner = new Spinner(KMNewPathActivity.this);

							List<String> client_list = new ArrayList<String>();
							
		    		        String listClient = _prefs.getString(CLIENT_PREF, "");
    		    			if(listClient.compareTo("")!=0){
    		    				String [] dataClients = listClient.split(";");	
    		    				for(int i=0;i<dataClients.length;i++){
    		    					client_list.add(dataClients[i]);
    		    				}
    		    			}
		    		        
		    		        ArrayAdapter<String> adapter = new ArrayAdapter<String>(KMNewPathActivity.this,android.R.layout.simple_spinner_item,  client_list);
		    		        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    		        deleteSpinner.setAdapter(adapter);

				    
				    new AlertDialog.Builder(KMNewPathActivity.this).setTitle(getString(R.string.ndf_clientDelete).toString()).setView(deleteSpinner).setPositiveButton(getString(R.string.ndf_clientAlertDelete), new DialogInterface.OnClickListener(){
	    		        public void onClick(DialogInterface dialog, int which) {
						    int pos = deleteSpinner.getSelectedItemPosition();
						    Object choice = deleteSpinner.getItemAtPosition(pos);
						    
						    List<String> client_list = new ArrayList<String>();
		    		        String listClient = _prefs.getString(CLIENT_PREF, "");
    		    			if(listClient.compareTo("")!=0){
    		    				String [] dataClients = listClient.split(";");	
    		    				for(int i=0;i<dataClients.length;i++){
    		    					client_list.add(dataClients[i]);
    		    				}
    		    			}
    		    			// Removes the first entry equal to the chosen name, then rejoins the
    		    			// rest with ";". Deleting the last client stores an empty string.
    		    			client_list.remove(choice);
    		    			String listClientSampled = "";
							for(int i=0; i<client_list.size(); i++){
								if(i>0){
    		    					listClientSampled=listClientSampled+";";	
    		    				}
    		    				listClientSampled=listClientSampled+client_list.get(i);
    		    			}
    		    			_prefs.edit().putString(CLIENT_PREF, listClientSampled).apply();
    		    			// Rebuilds the spinner around _client, the last value saveKM or the
    		    			// add dialog set, not around the client just deleted.
    		    			setClientSpinner(_client);
	    		        }
	    		    }).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener(){
	    		        public void onClick(DialogInterface dialog, int which) {
	    		        	_clientSpinner.setSelection(0);
	    		        }
	    		    }).show();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0){
			}
		});
		
		setCarSpinner(_car);
		
		_carSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				String choice = arg0.getItemAtPosition(arg2).toString();
				if(choice.equals(getString(R.string.km_vehicule_add))){
					final EditText addCar = new EditText(KMNewPathActivity.this);
					addCar.setInputType(InputType.TYPE_CLASS_TEXT);
					 
					// Car creation happens in another activity keyed by the path id; onResume
					// later rebuilds this spinner from the stored path's car.
					Intent myIntent = new Intent(KMNewPathActivity.this, AddCarActivity.class);
					myIntent.putExtra("km_id", _id);
					startActivity(myIntent);
				}
				
				if(choice.equals(getString(R.string.km_vehicule_delete))){
					
					final Spinner deleteSpinner = new Spinner(KMNewPathActivity.this);
					
					// The delete dialog lists cars in listCar order with no extra entries, so a
					// position in it is also an index into the list of Car objects.
					List<String> car_list = new ArrayList<String>();
					List<Car> car = new ArrayList<Car>();
					car = _kmManager.listCar();
					if(car.size() != 0){
						for(int i=0;i<car.size();i++){
							car_list.add(car.get(i).carName);
						}
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(KMNewPathActivity.this,android.R.layout.simple_spinner_item,  car_list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deleteSpinner.setAdapter(adapter);
					
					
					new AlertDialog.Builder(KMNewPathActivity.this)
							.setTitle(getString(R.string.km_vehicule_delete))
							.setView(deleteSpinner)
							.setPositiveButton(getString(R.string.ndf_clientAlertDelete), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									int pos = deleteSpinner.getSelectedItemPosition();
									Object choice = deleteSpinner.getItemAtPosition(pos);

									List<String> car_list = new ArrayList<String>();
									List<Car> car = new ArrayList<Car>();
									car = _kmManager.listCar();
									if(car.size() != 0){
										for(int i=0;i<car.size();i++){
											car_list.add(car.get(i).carName);
										}
									}
									car_list.remove(choice);

									// Deletes by the id of the car at the selected position,
									// fetched again from listCar (none chosen when no car is
									// stored), and then rebuilds the spinner around _car.
									if(choice != null) _kmManager.deleteCar(car.get(deleteSpinner.getSelectedItemPosition()).getId());

									setCarSpinner(_car);
								}
							}).setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									_carSpinner.setSelection(0);
								}
							}).show();
				}
			}
			public void onNothingSelected(AdapterView<?> arg0){
			}
		});
		
		// When asked to open favorites, the path is saved first so the favorites screen can find
		// it under km_id.
		if(loadFav){
			saveKM();
			Intent myIntent = new Intent(KMNewPathActivity.this, KMFavoriActivity.class);
			myIntent.putExtra("km_id", _id);
			startActivity(myIntent);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kmnew_path, menu);
		// Returning true shows the inflated menu.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// A path KMManager has never stored needs no confirmation and the screen just closes. A
		// stored one goes through the confirmation dialog in deleteKM.
		case R.id.km_action_delete:
		    // execute the delete action
				if(_kmManager.existingKM(_id)){
					deleteKM(_id);
				}
				else {
					quitActivity();
				}
		    	return(true);
		    
		// Done always saves before leaving, even if nothing was changed.
		case R.id.km_action_done:
		    // execute the save action
			saveKM();
            // kill the activity
		    quitActivity();
		    return(true);

		// Up saves only a path KMManager already holds, then closes.
		case android.R.id.home:
			//save the path and quit every form
			if(_kmManager.existingKM(_id)){
				saveKM();
			}
		    quitActivity();
			return(true);
		}
		return super.onOptionsItemSelected(item);
	}

	// kill the activity
	public void quitActivity()
	{
		// Every exit reports RESULT_CANCELED, including after a save, so callers should not use
		// the result code to tell whether anything was saved.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	@Override
    protected void onResume()
    {
    	super.onResume();

    	// Runs after onCreate and after each return from the location, car or favorites screen, so
    	// _km and the car choice show what those screens stored.
    	if(_kmManager.existingKM(_id)){
    		_km = _kmManager.getKM(_id);
    		if((_km.getCar()) != null){
    			setCarSpinner(_km.getCar());
    		}
    	}
		
		setButtonText();
    }
	
	// change the text if a path is saved or not
	public void setButtonText(){
		// For a stored path, each button shows its label above the saved address in smaller text,
		// built as HTML. Otherwise only the labels are shown. This needs _km, which onResume sets
		// just before calling it.
		if(_kmManager.existingKM(_id)){
			String addr1 = "<big> <font color='#333333'>"+getString(R.string.km_add1)+"</font> </big><br /><small>"+_km.getAdd_1()+"</small>";
			_add1Button.setText(Html.fromHtml(addr1));
			
			String addr2 = "<big> <font color='#333333'>"+getString(R.string.km_add2)+"</font> </big><br /><small>"+_km.getAdd_2()+"</small>";
			_add2Button.setText(Html.fromHtml(addr2));
		}
		else{
			String addr1 = "<big> <font color='#333333'>"+getString(R.string.km_add1)+"</font> </big><br />";
			_add1Button.setText(Html.fromHtml(addr1));
			
			String addr2 = "<big> <font color='#333333'>"+getString(R.string.km_add2)+"</font> </big><br />";
			_add2Button.setText(Html.fromHtml(addr2));
		}
	}
	
	// save the path to the database
	public void saveKM(){
		// Edits the stored copy when KMManager has one, or else a new KMPath that then gets the
		// current form values.
		KMPath km;
		boolean newKM = false;
		
		if(_kmManager.existingKM(_id)){
			km = _kmManager.getKM(_id);
		}
		else
		{
			km = new KMPath();
			newKM = true;
		}
		
		
		// A path saved for the first time records its id under "km_id" in preferences.
		if(newKM){
			SharedPreferences.Editor edit = null;
			edit = _prefs.edit();
			edit.putInt("km_id", _id);
			edit.apply();
		}

		// Position 0 is "none" and so are the add and delete actions last: saved as an empty
		// client. Any other position is saved by its label.
		if(_clientSpinner.getSelectedItemPosition() > 0 && _clientSpinner.getSelectedItemPosition() < _clientSpinner.getCount() - 2){
			_client = _clientSpinner.getItemAtPosition(_clientSpinner.getSelectedItemPosition()).toString();
		} else {
			_client="";
		}

		// Spinner position 0 is "none", so position n maps to listCar index n-1. For example,
		// position 2 is the second stored car; the add and delete actions after them mean none.
		if(_carSpinner.getSelectedItemPosition() > 0 ){
			int sel = _carSpinner.getSelectedItemPosition();
			List<Car> car = new ArrayList<Car>();
			car = _kmManager.listCar();

			_car = sel <= car.size() ? car.get(sel-1) : null;
		} else {
			_car=null;
		}
		
		km.setId(_id);
		km.setName(_title.getText().toString());
		km.setDate(_date);
		km.setClient(_client);
		km.setCar(_car);
		_kmManager.saveKM(km);

        Log.e("kmPath", "Path = " + km);

		// save in the database
        km.setId(path.getId());
        km.commit(new Database_IK(getApplicationContext()));
        path = km ;


	}
	
	/**
	 * Expects a 1-based month. It shows day/month/year and stores the same values as
	 * "year,month,day" in _date and the three number fields.
	 */
	public void showDate(int year, int month, int day) {
		_dateText.setText(new StringBuilder().append(day).append("/").append(month).append("/").append(year));
		
		_date = Integer.toString(year)+","+Integer.toString(month)+","+  Integer.toString(day);
		_year = year;
		_mth = month;
		_day = day;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener(){
		// DatePicker gives a 0-based month, so one is added before it reaches showDate.
		public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
			showDate(selectedYear, selectedMonth+1, selectedDay);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, datePickerListener, _year, _mth-1, _day);
		}
		return null;
	}

	/**
	 * Rebuilds the client adapter from preferences on each call, so adds and deletes show up at
	 * once. An empty or unknown client is not in the list, so indexOf gives -1 for it.
	 */
	public void setClientSpinner(String client){
		List<String> client_list = new ArrayList<String>();

		_clientSpinner.setAdapter(null);
		
		client_list.add(getString(R.string.ndf_clientNone));
		String listClient = _prefs.getString(CLIENT_PREF, "");
		if(listClient.compareTo("")!=0){
			String [] dataClients = listClient.split(";");	
			for(int i=0;i<dataClients.length;i++){
				client_list.add(dataClients[i]);
			}
		}
		client_list.add(getString(R.string.ndf_clientAdd));
		client_list.add(getString(R.string.ndf_clientDelete));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,  client_list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _clientSpinner.setAdapter(adapter);
        _clientSpinner.setSelection(client_list.indexOf(client));
	}

	// set the different car of the user
	public void setCarSpinner(Car car)
	{

		List<String> car_list = new ArrayList<String>();

		_carSpinner.setAdapter(null);

		car_list.add(getString(R.string.ndf_clientNone));
		List<Car> car_item = new ArrayList<Car>();
		car_item = _kmManager.listCar();
        if(car_item.size() != 0){
			for(int i=0;i<car_item.size();i++){
				car_list.add(car_item.get(i).carName);
			}
		}
		car_list.add(getString(R.string.km_vehicule_add));
		car_list.add(getString(R.string.km_vehicule_delete));
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,  car_list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_carSpinner.setAdapter(adapter);

		if(car!=null){
			Log.e("Car", "car.name : " + car.carName);
			// The match is by name, so with two cars of the same name the first one is selected.
			_carSpinner.setSelection(car_list.indexOf(car.carName));
		}
	}
	
	// save the path in the favorite
	public void saveFav(){
		final EditText titleEdit = new EditText(this);
		  new AlertDialog.Builder(this).setTitle(getString(R.string.km_saveFav).toString()).setView(titleEdit).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        		KMPath km = new KMPath();
	        		km.setName(titleEdit.getText().toString());
	        		if(_kmManager.existingKM(_id)){
	        			KMPath km_tmp  = _kmManager.getKM(_id);
	        			km.setAdd_1(km_tmp.getAdd_1());
	        			km.setAdd_2(km_tmp.getAdd_2());
	        			km.setLat_1(km_tmp.getLat_1());
	        			km.setLat_2(km_tmp.getLat_2());
	        			km.setLon_1(km_tmp.getLon_1());
	        			km.setLon_2(km_tmp.getLon_2());
	        			km.setDist(km_tmp.getDist());
	        		}
	        		// Favorite ids come from a counter in preferences. The first favorite gets 1,
	        		// the next 2, and the counter is written with commit before the favorite is
	        		// stored.
	        		int fav_id = _prefs.getInt("fav_id", 0)+1;
	        		km.setId(fav_id);
	        		SharedPreferences.Editor edit = null;
					edit = _prefs.edit();
					edit.putInt("fav_id", fav_id);
					edit.commit();
	        		_kmManager.saveFAV(km);
					
					// Hides the soft keyboard opened by the name field before showing the
					// confirmation toast.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					Toast.makeText(KMNewPathActivity.this, getString(R.string.km_saveFavDone), Toast.LENGTH_LONG).show(); 
	            }
	        }).setNegativeButton(R.string.km_share_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	
	            }
	        }).show();
	}
	
	/**
	 * After confirmation, removes the path from KMManager by the given id and from the database by
	 * the current path's id, then closes the screen.
	 */
	public void deleteKM(final int id){
		      new AlertDialog.Builder(this).setTitle(R.string.km_deleteTitle).setMessage(R.string.km_deleteKM).
		      setPositiveButton(R.string.yes, 
		          new DialogInterface.OnClickListener(){ 
		              public void onClick(DialogInterface dialoginterface, int i){
		            	_kmManager.deleteKM(id);

						  // delete the path from the database
						  Database_IK db = new Database_IK(getApplicationContext());
						  db.deletePath(path.getId());

                          quitActivity();
                      }
		         }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialoginterface, int i) {

		              }
		         	}).setIcon(android.R.drawable.ic_dialog_alert).show();
		      }

}
