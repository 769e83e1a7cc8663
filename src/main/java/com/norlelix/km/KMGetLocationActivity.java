/*
 * Lets the user set one of the two addresses of a stored KMPath, either from live fused-location
 * updates or from typed text turned into an address by geocoding, and previews the choice on a
 * map. onCreate loads the path by the "km_id" extra and picks slot 1 or 2 from the "address"
 * extra; if that slot already holds text, manual mode is preselected and onMapReady geocodes it.
 * Location callbacks feed setLocationText, which reverse-geocodes the fix into _address and moves
 * the single shared marker while automatic mode is on. Validation writes address, longitude and
 * latitude into the chosen slot, recomputes the distance when both latitudes are nonzero, saves
 * through KMManager and finishes.
 */
package com.norlelix.km;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.craconsulting.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class KMGetLocationActivity extends FragmentActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

	Button _getCurrentLocManual = null;
	Button _validate = null;
	TextView _getCurrentLocText = null;
	String _address = "";
	String _addressManual = "";
	SupportMapFragment _mapFragment = null;
	EditText _enterManualLoc = null;
	RadioGroup _radioGroup = null;
	RadioButton _auto = null;
	RadioButton _manual = null;
	String _manualLocTxt = "";
	/**
	 * Zoom level used for every camera move in this class.
	 */
	int ZOOM = 15;

	/**
	 * True while the automatic option is active; only then do location updates move the marker.
	 */
	boolean _autoMAJ = true;

	/**
	 * Selects the edited slot: 1 writes add_1, lon_1 and lat_1, any other value writes the _2
	 * fields.
	 */
	int _type = 1;
	KMManager _kmManager = null;

	int _id = 0;
	SharedPreferences _prefs = null;
	/**
	 * onCreate sets this to false before any save can happen, so the preferences write in saveKM
	 * is skipped.
	 */
	boolean _new = true;
	KMPath _km = null;
	/**
	 * Set when the slot already holds an address, so onMapReady geocodes that text once and then
	 * clears the flag.
	 */
	boolean _first = false;

	/** GPS **/
	// Google client to interact with Google API
	GoogleApiClient mGoogleApiClient = null;
	// Location variables
	Location mLastLocation = null;
	LocationRequest mLocationRequest = null;
	Location mCurrentLocation = null;
	/**
	 * Last successful manual geocoding result; validating in manual mode requires it to be
	 * non-null.
	 */
	Address mManualLocation = null;
	String mLastUpdateTime = "";

	/**
	 * Location request interval in milliseconds; FAST_INTERVAL is the shortest gap allowed between
	 * updates.
	 */
	int INTERVAL = 10000;
	int FAST_INTERVAL = 5000; 
	int PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;

	GoogleMap _map = null;
	/**
	 * Single marker shared by automatic and manual modes; it is created on first use and moved
	 * afterwards.
	 */
	Marker _marker = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_kmget_location);

		/** GPS **/
		// Building the GoogleApi client
		buildGoogleApiClient();
		// Connecting starts the asynchronous path that ends in onConnected, which reads the last
		// location and starts updates.
		mGoogleApiClient.connect();

		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Permits all operations on the main thread, where the typed-address and first-fix Geocoder
		// lookups of this class run.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 for an absent key, and a type of 0 makes saveKM write the second slot.
		_type = bundle.getInt("address");
		_id = bundle.getInt("km_id");

		_prefs = getSharedPreferences("dataAppFile", MODE_PRIVATE);
		_kmManager = new KMManager(KMGetLocationActivity.this);

		_getCurrentLocManual = (Button) findViewById(R.id.km_getCurrentLocManual);
		_mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(
				R.id.km_preview_map);
		// onConnected requests the map again once a last location is known, so onMapReady can run
		// twice.
		_mapFragment.getMapAsync(this);
		_getCurrentLocText = (TextView) findViewById(R.id.km_getCurrentLocText);
		_enterManualLoc = (EditText) findViewById(R.id.km_enter_loc);
		_radioGroup = (RadioGroup) findViewById(R.id.km_choose_location);
		_auto = (RadioButton) findViewById(R.id.km_choose_location_auto);
		_manual = (RadioButton) findViewById(R.id.km_choose_location_manual);
		_validate = (Button) findViewById(R.id.km_validateDeparture);

		_new = false;
		_km = _kmManager.getKM(_id);

		// _autoMAJ is cleared directly because the radio change listener is attached only further
		// down; geocoding the stored text waits for onMapReady since setMarker needs _map.
		if (_type == 1 && _km.getAdd_1().compareTo("") != 0) {
			_enterManualLoc.setText(_km.getAdd_1());
			_first = true;
			_autoMAJ = false;
			_radioGroup.check(R.id.km_choose_location_manual);

		} else if (_type == 2 && _km.getAdd_2().compareTo("") != 0) {
			_enterManualLoc.setText(_km.getAdd_2());
			_first = true;
			_autoMAJ = false;
			_radioGroup.check(R.id.km_choose_location_manual);

		}

		_getCurrentLocManual.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				getManualAddress();

			}
		});

		_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Switching back to automatic shows the freshest fix, preferring the update stream
				// over the one-off last location.
				if (checkedId == R.id.km_choose_location_auto) {
					_autoMAJ = true;

					if (mCurrentLocation != null)
						setLocationText(mCurrentLocation);
					else if (mLastLocation != null)
						setLocationText(mLastLocation);

				} else
					_autoMAJ = false;

			}
		});

		_validate.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// Automatic mode saves the latest reverse-geocoded text with the newest available
				// fix; with no fix at all only an error toast appears and the screen stays open.
				if (_auto.isChecked()) {
					if (mCurrentLocation != null) {
						/** GPS **/
						double lon = mCurrentLocation.getLongitude();
						double lat = mCurrentLocation.getLatitude();

						saveKM(_address, lon, lat);
						quitActivity();
					} else if (mLastLocation != null) {
						/** GPS **/
						double lon = mLastLocation.getLongitude();
						double lat = mLastLocation.getLatitude();

						saveKM(_address, lon, lat);
						quitActivity();
					} else
						Toast.makeText(KMGetLocationActivity.this,
								getString(R.string.km_validateError), Toast.LENGTH_LONG).show();

				} else {
					// Manual mode needs a successful search first; the saved text is
					// _addressManual, not the raw field contents.
					if (mManualLocation != null) {
						double lon = mManualLocation.getLongitude();
						double lat = mManualLocation.getLatitude();

						saveKM(_addressManual, lon, lat);
						quitActivity();
					} else
						Toast.makeText(KMGetLocationActivity.this,
								getString(R.string.km_validateError), Toast.LENGTH_LONG).show();

				}
			}
		});

		// Type 2 edits the arrival address, so the title changes; other types keep the default
		// title.
		if (_type == 2)
			getActionBar().setTitle("Adresse d'arrivée");
	}

	@Override
	public void onResume() {
		// Updates resume only when already connected; on first start onConnected starts them
		// instead.
		super.onResume();

		/** GPS **/
		// MAJ Location and Map
		if (mGoogleApiClient.isConnected())
			startLocationUpdates();
	}

	@Override
	protected void onPause() {
		// Removing the listener pairs with onResume, so the fused provider stops calling
		// onLocationChanged while paused.
		super.onPause();
		/** GPS **/
		if (mGoogleApiClient.isConnected())
			stopLocationUpdates();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// quit activity
	public void quitActivity() {
		// The path is already persisted by saveKM, so nothing is passed back in the result intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	/**
	 * Geocodes the field text to at most one match; empty text does nothing, and an I/O failure or
	 * no match shows the not-found toast while keeping any earlier mManualLocation.
	 */
	public void getManualAddress() {
		/** GPS **/
		_manualLocTxt = _enterManualLoc.getText().toString();

		if (_manualLocTxt.compareTo("") != 0) {
			Geocoder gc = new Geocoder(this, Locale.getDefault());
			List<Address> addresses = null;
			try {
				addresses = gc.getFromLocationName(_manualLocTxt, 1); // get the
																		// found
																		// address
																		// objects
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (addresses != null && addresses.size() > 0) {

				mManualLocation = addresses.get(0);

				// Joins up to the first three address lines with ", ", skipping lines returned as
				// null; lines "1 Rue X" and "75001 Paris" give "1 Rue X, 75001 Paris".
				_addressManual = mManualLocation.getAddressLine(0);
				if (mManualLocation.getAddressLine(1) != null) {
					_addressManual += ", " + mManualLocation.getAddressLine(1);
				}

				if (mManualLocation.getAddressLine(2) != null) {
					_addressManual += ", " + mManualLocation.getAddressLine(2);
				}

				// Checking the manual option fires the radio listener, which clears _autoMAJ so
				// later location updates leave the marker in place.
				_manual.setChecked(true);
				setMarker(mManualLocation);

			} else {
				Toast.makeText(KMGetLocationActivity.this, getString(R.string.km_findLocError),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void saveKM(String address, double lon, double lat) {

		if (_new) {
			SharedPreferences.Editor prefEditor = _prefs.edit();

			prefEditor.putInt("km_id", _id);
			prefEditor.commit();

			_new = false;
		}
		// The id from the intent is reapplied before saving.
		_km.setId(_id);

		if (_type == 1) {
			_km.setAdd_1(address);
			_km.setLon_1(lon);
			_km.setLat_1(lat);
		} else {
			_km.setAdd_2(address);
			_km.setLon_2(lon);
			_km.setLat_2(lat);
		}

		// A latitude of exactly 0 counts as not yet set, so the distance is computed only after
		// both slots have been filled.
		if (_km.getLat_1() != 0 && _km.getLat_2() != 0) {
			_km.setDist(_kmManager.getDistanceInfo(_km.getLat_1(), _km.getLon_1(), _km.getLat_2(),
					_km.getLon_2()));
		}
		_kmManager.saveKM(_km);
	}

	/** GPS **/

	public void setLocationText(final Location loc) {
		// The text refreshes even in manual mode so the automatic choice stays current; only the
		// marker move depends on _autoMAJ, and waits for the map (onMapReady places it then).
		// The reverse geocoding runs in the background, the display back on the UI thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return getGeoAdress(loc);
			}

			@Override
			protected void onPostExecute(String address) {
				_address = address;

				/** GPS **/
				String str_loc = getString(R.string.km_current_location) + _address;
				// The label and address are rendered as HTML, so markup in either is interpreted.
				_getCurrentLocText.setText(Html.fromHtml(str_loc));

				if (_autoMAJ && _map != null)
					setMarker(loc);
			}
		}.execute();
	}

	/**
	 * Creating google api client object
	 * */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * Creating location request object
	 * */
	protected void createLocationRequest() {
		// Built in onConnected, so startLocationUpdates from onResume relies on the isConnected
		// check there having passed only after this ran.
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(INTERVAL);
		mLocationRequest.setFastestInterval(FAST_INTERVAL);
		mLocationRequest.setPriority(PRIORITY);
	}

	/**
	 * Starting the location updates
	 * */
	protected void startLocationUpdates() {
		// Without either location permission it returns silently; no permission is requested here.
		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
				this);
	}

	/**
	 * Stopping location updates
	 */
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
	}

	@Override
	public void onConnected(Bundle bundle) {

		// Once connected with google api, get the location
		createLocationRequest();

		if (ActivityCompat.checkSelfPermission(this,
				android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this,
						android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// May be null when the provider has no cached fix yet.
		mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

		// Asking for the map again lets onMapReady place the marker at this fix if the map became
		// ready before any location existed.
		if (mLastLocation != null) {
			_address = getGeoAdress(mLastLocation);
			_mapFragment.getMapAsync(this);
		}

		startLocationUpdates();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onLocationChanged(Location location) {
		// Assign the new location
		mCurrentLocation = location;

		// Time of the latest fix in the default locale format; nothing else in this class reads
		// it.
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

		// Displaying the new location on UI
		setLocationText(mCurrentLocation);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	/**
	 * Get address with location
	 * */
	public String getGeoAdress(Location loc) {

		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			addresses = gc.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1); // get
																						// the
																						// found
																						// address
																						// objects
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Result is "" when lookup fails or finds nothing; otherwise "line, locality, country",
		// where the first line is used whenever the address has one (getMaxAddressLineIndex 0 or
		// more).
		String addressText = "";

		if (addresses != null && addresses.size() > 0) {
			Address address = addresses.get(0);
			addressText = String.format("%s, %s, %s",
					address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
					address.getLocality(), address.getCountryName());
		}

		return addressText;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		_map = map;

		// A stored address seen for the first time is geocoded; otherwise the camera centers on
		// the freshest fix, unless a marker is already placed (a second call from onConnected).
		if (_kmManager.existingKM(_id) && _first)
			getManualAddress();
		else if (_marker == null && mCurrentLocation != null) {
			_marker = map.addMarker(new MarkerOptions()
					.position(
							new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation
									.getLongitude())).title(_address));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation
					.getLatitude(), mCurrentLocation.getLongitude()), ZOOM));
		} else if (_marker == null && mLastLocation != null) {
			_marker = map.addMarker(new MarkerOptions()
					.position(
							new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))
					.title(_address));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(),
					mLastLocation.getLongitude()), ZOOM));

		}

		// Clearing the flag makes the second call from onConnected fall through to the location
		// branches.
		_first = false;
	}

	public void setMarker(Location loc) {
		LatLng position = new LatLng(loc.getLatitude(), loc.getLongitude());

		// The marker title comes from the latest reverse-geocoded text in _address.
		if (_marker == null) {
			MarkerOptions marker = new MarkerOptions().position(position);
			_marker = _map.addMarker(marker.title(_address));
		} else {
			_marker.setPosition(position);
			_marker.setTitle(_address);
		}
		_map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
	}

	/**
	 * Same as the Location overload, but a newly created marker takes _address as title while a
	 * moved one takes _addressManual.
	 */
	public void setMarker(Address address) {
		LatLng position = new LatLng(address.getLatitude(), address.getLongitude());

		if (_marker == null) {
			MarkerOptions marker = new MarkerOptions().position(position);
			_marker = _map.addMarker(marker.title(_address));
		} else {
			_marker.setPosition(position);
			_marker.setTitle(_addressManual);
		}
		_map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
	}
}
