/*
 * Drives the mileage-statement screens under Robolectric, with KmGeocoder as the Geocoder shadow,
 * so lookups resolve only HOME and OFFICE. setUp grants location permissions, makes Downloads
 * shareable, stores a one-entry client list, and turns on real spinner selection. tearDown clears
 * that system property again. Each test either builds a statement through the UI (new statement,
 * trip editor, add-car form, location picker, return trip) or seeds one with seedStatement through
 * Database_IK and KMManager, then opens screens on it. Checks cover screen text, the .xls sheet
 * read back with Apache POI from Downloads or the shared content URI, database flags, and uploads
 * recorded by the web rule's server.
 */
package com.norlelix.km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.base.Activity_choisir_storage_kn;
import com.activity.base.Login_km_ndf;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;
import com.docportal.stub.FirmWebService;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

/**
 * The Config annotation installs KmGeocoder in place of android.location.Geocoder for every test
 * in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KmGeocoder.class)
public class MileageTest {

	// 0.1° of latitude apart: the stand-in's route is 13.3 km
	static final android.location.Address HOME = KmGeocoder.place("12 rue de Rivoli", null, "Paris", 48.8, 2.35);
	/**
	 * Reverse lookups match only exact coordinates, so a position at 48.8, 2.35 resolves to HOME,
	 * and the position at 45.0, 5.0 used later resolves to no address.
	 */
	static final android.location.Address OFFICE = KmGeocoder.place("1 place d'Armes", "78000 Versailles", "Versailles", 48.9, 2.35);

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();
	private Application app;

	@Before
	public void setUp() throws Exception {
		// spinners tell their listener of a selection as a device does (on layout, none for -1)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Both KmGeocoder fields are static, so they are reset for each test. reverseOnUiThread is
		// only ever OR-ed to true, so without the reset one test's flag would carry into the next.
		KmGeocoder.places = Arrays.asList(HOME, OFFICE);
		KmGeocoder.reverseOnUiThread = false;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TestSupport.shareableDownloads();
		app.getSharedPreferences("dataAppFile", 0).edit().putString("clientList", "ACME").commit();
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM. Clearing this one keeps real spinner selection
		// from reaching other test classes run in the same process.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** The device's GPS reports a position. */
	void fix(double lat, double lon) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The position is stamped with the current time so it is recent when the screen receives
		// it.
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Idling delivers the simulated position to the listeners registered with the
		// LocationManager before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pick(Spinner spinner, String item) throws Exception {
		// Every position whose label matches is selected, so with duplicates the last one wins. An
		// unknown label leaves the selection unchanged.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equals(item)) spinner.setSelection(i);
		// Advancing the paused main looper by 100 ms runs the selection callback and any delayed
		// work it posts, for example starting the add-car screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** A statement holding one trip Paris → Versailles (13.3 km, a car at 0.5 €/km), stored as the
	 *  editor stores it. */
	Archivage_KMPath seedStatement() {
		Database_IK db = new Database_IK(app);
		Archivage_KMPath statement = db.create_archivage();
		// The trip is tied to the statement by its id.
		KMPath trip = db.create_path(statement.getId());
		trip.setName("Visite");
		trip.setDate("2024,3,5");
		trip.setAdd_1("12 rue de Rivoli, Paris, France");
		trip.setLat_1(48.8);
		trip.setLon_1(2.35);
		trip.setAdd_2("1 place d'Armes, 78000 Versailles");
		trip.setLat_2(48.9);
		trip.setLon_2(2.35);
		trip.setDist(13.3);
		trip.getCar().setCarName("Clio");
		trip.getCar().setIndemnite(0.5f);
		// The trip is written both through commit to the database and through KMManager.saveKM, as
		// the editor stores it.
		trip.commit(db);
		new KMManager(new ContextWrapper(app)).saveKM(trip);
		return statement;
	}

	@Test
	public void statementWithTwoTripsCarExportAndShare() throws Exception {
		MainActivity_KM statements = TestSupport.fromMenu(MenuOutilsActivity.class, R.id.km, MainActivity_KM.class);
		shadowOf(statements).clickMenuItem(R.id.km_new_archivage);
		ActivityController<Activity_Archivage> statementCtl = TestSupport.nextController(statements, Activity_Archivage.class);
		Activity_Archivage statement = statementCtl.get();

		statement.findViewById(R.id.archivage_add_path).performClick();
		ActivityController<KMNewPathActivity> editCtl = TestSupport.nextController(statement, KMNewPathActivity.class);
		KMNewPathActivity edit = editCtl.get();
		((EditText) edit.findViewById(R.id.km_title)).setText("Visite");
		pick((Spinner) edit.findViewById(R.id.km_client), "ACME");
		// Choosing the add-vehicle entry of the car spinner is what opens AddCarActivity.
		pick((Spinner) edit.findViewById(R.id.carSpinner), edit.getString(R.string.km_vehicule_add));
		AddCarActivity addCar = TestSupport.next(edit, AddCarActivity.class);
		((EditText) addCar.findViewById(R.id.carName)).setText("Clio");
		((EditText) addCar.findViewById(R.id.carPuissance)).setText("5");
		((EditText) addCar.findViewById(R.id.carIndemnite)).setText(".");
		shadowOf(addCar).clickMenuItem(R.id.km_action_done);
		// An indemnity of "." is refused: done leaves the add-car form open. The comma form "0,5"
		// is then accepted.
		assertFalse(addCar.isFinishing());
		((EditText) addCar.findViewById(R.id.carIndemnite)).setText("0,5");
		shadowOf(addCar).clickMenuItem(R.id.km_action_done);
		// Cycling the editor through pause and resume reproduces its return to the foreground
		// after the child screen closes. The later asserts depend on that resume.
		editCtl.pause().resume();

		// start: the device's position, reverse-geocoded
		edit.findViewById(R.id.km_add1).performClick();
		KMGetLocationActivity where = TestSupport.next(edit, KMGetLocationActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		fix(48.8, 2.35);
		TextView found = (TextView) where.findViewById(R.id.km_getCurrentLocText);
		// The address appears asynchronously, so the text is polled instead of read right away.
		TestSupport.waitUntil(() -> found.getText().length() > 0);
		assertEquals(edit.getString(R.string.km_current_location) + "12 rue de Rivoli, Paris, France", found.getText().toString());
		// The reverse lookup must run off the main looper.
		assertFalse(KmGeocoder.reverseOnUiThread);
		assertEquals(new LatLng(48.8, 2.35).toString(), where._map.getMarkers().get(0).getPosition().toString());
		where.findViewById(R.id.km_validateDeparture).performClick();
		editCtl.pause().resume();

		// end: a typed address
		edit.findViewById(R.id.km_add2).performClick();
		where = TestSupport.next(edit, KMGetLocationActivity.class);
		((EditText) where.findViewById(R.id.km_enter_loc)).setText("Versailles");
		where.findViewById(R.id.km_getCurrentLocManual).performClick();
		// "Versailles" matches OFFICE's town, so the manual mode is selected and the map is
		// centred on OFFICE.
		assertTrue(((RadioButton) where.findViewById(R.id.km_choose_location_manual)).isChecked());
		assertEquals(new LatLng(48.9, 2.35).toString(), where._map.getCameraPosition().target.toString());
		where.findViewById(R.id.km_validateDeparture).performClick();
		editCtl.pause().resume();

		// the return trip
		edit.findViewById(R.id.create_retour).performClick();
		// Creating the return trip finishes the editor. It opens a new one with the addresses
		// swapped and the title prefixed by "retour_".
		assertTrue(edit.isFinishing());
		KMNewPathActivity back = TestSupport.next(edit, KMNewPathActivity.class);
		assertEquals("retour_Visite", ((EditText) back.findViewById(R.id.km_title)).getText().toString());
		assertEquals("1 place d'Armes, 78000 Versailles", back._km.getAdd_1());
		assertEquals("12 rue de Rivoli, Paris, France", back._km.getAdd_2());
		shadowOf(back).clickMenuItem(R.id.km_action_done);
		statementCtl.pause().resume();
		// Two trips of 13.3 km each give 26.6 km.
		assertEquals("2 trajet(s)/ 26.6 km", ((TextView) statement.findViewById(R.id.archivage_resume)).getText().toString());

		// export and share with another app
		shadowOf(statement).clickMenuItem(R.id.archivage_action_share);
		// The positive button exports for sharing with another app; the negative button leads to
		// the upload login.
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		Intent share = shadowOf(statement).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		String name = "Relevé_kilométrique_" + statement.archivage.getLabel() + ".xls";
		// The file is shared through a content URI whose last segment is the encoded file name,
		// since the name contains accents and spaces.
		assertEquals("content://com.activity.craconsulting.provider/download/" + Uri.encode(name), uri.toString());
		File xls = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		Sheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
		// Row 4 holds the total distance, formatted with the default locale's number format.
		assertEquals(nf.format(26.6), sheet.getRow(4).getCell(1).getStringCellValue());
		shadowOf(statement).clickMenuItem(R.id.archivage_action_done);
		// Closing the statement with done clears its modified flag.
		assertFalse(new Database_IK(app).getAllArchivages().get(0).getIsModify());
		// Row 5 holds the amount: 26.6 km at 0.5 €/km is 13.3 €.
		assertEquals(nf.format(13.3) + " €", sheet.getRow(5).getCell(1).getStringCellValue());
		for (int row = 8; row <= 9; row++) {
			assertEquals("ACME", sheet.getRow(row).getCell(1).getStringCellValue());
			assertEquals("Clio", sheet.getRow(row).getCell(2).getStringCellValue());
			assertEquals(13.3, sheet.getRow(row).getCell(5).getNumericCellValue(), 0);
		}
		// Column 7 is the departure and column 8 the arrival. Row 8 starts at Versailles, so it is
		// the return trip; row 9 ends there, so it is the outbound trip.
		assertEquals("1 place d'Armes, 78000 Versailles", sheet.getRow(8).getCell(7).getStringCellValue());
		assertEquals("1 place d'Armes, 78000 Versailles", sheet.getRow(9).getCell(8).getStringCellValue());
	}

	@Test
	public void statementUploadReachesFirmAndReturnsToList() throws Exception {
		seedStatement();
		MainActivity_KM statements = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		ListView list = (ListView) statements.findViewById(R.id.liste_archivage);
		// The list handler is called with a null view, so it relies only on the position.
		list.performItemClick(null, 0, 0);
		Activity_Archivage statement = TestSupport.next(statements, Activity_Archivage.class);

		shadowOf(statement).clickMenuItem(R.id.archivage_action_share);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
		Login_km_ndf login = TestSupport.next(statement, Login_km_ndf.class);
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.connectionCustomer);
		Activity_choisir_storage_kn storages = TestSupport.next(login, Activity_choisir_storage_kn.class);
		MainActivity_KM back = TestSupport.next(storages, MainActivity_KM.class);
		assertTrue(statement.isFinishing());
		// After the upload the statement is flagged as sent, and its list row shows the picto_ok
		// mark.
		assertTrue(new Database_IK(app).getAllArchivages().get(0).getSend());
		ListView listed = (ListView) back.findViewById(R.id.liste_archivage);
		ImageView mark = (ImageView) listed.getAdapter().getView(0, null, listed).findViewById(R.id.archivage_send);
		assertEquals(R.drawable.picto_ok, shadowOf(mark.getDrawable()).getCreatedFromResId());

		assertEquals(1, web.server.uploads().size());
		FirmWebService.Upload upload = web.server.uploads().get(0);
		assertEquals("api/NdfAndRkm/CustomerSendRkm/1", upload.endpoint);
		assertEquals("201", upload.field("storageId"));
		assertEquals("Relevé_kilométrique_" + statement.archivage.getLabel() + ".xls", upload.file().fileName);
		assertTrue(upload.accepted);
	}

	@Test
	public void favouriteSavedThenAppliedToNewTrip() throws Exception {
		Archivage_KMPath seeded = seedStatement();
		Intent open = new Intent(app, Activity_Archivage.class).putExtra("Archivage", new Gson().toJson(seeded));
		ActivityController<Activity_Archivage> statementCtl = Robolectric.buildActivity(Activity_Archivage.class, open).setup();
		Activity_Archivage statement = statementCtl.get();
		ListView trips = (ListView) statement.findViewById(R.id.list_path);
		trips.performItemClick(null, 0, 0);
		KMNewPathActivity edit = TestSupport.next(statement, KMNewPathActivity.class);
		edit.findViewById(R.id.km_addFav).performClick();
		AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(name).getView()).setText("Bureau");
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(edit.getString(R.string.km_saveFavDone), ShadowToast.getTextOfLatestToast());
		shadowOf(edit).clickMenuItem(R.id.km_action_done);
		statementCtl.pause().resume();

		statement.findViewById(R.id.archivage_add_path).performClick();
		// When a favourite exists, adding a trip first asks whether to load one. The positive
		// answer opens the editor, which then opens the favourites screen.
		assertEquals(statement.getString(R.string.km_loadFav), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		ActivityController<KMNewPathActivity> editCtl = TestSupport.nextController(statement, KMNewPathActivity.class);
		KMFavoriActivity favourites = TestSupport.next(editCtl.get(), KMFavoriActivity.class);
		LinearLayout rows = (LinearLayout) favourites.findViewById(R.id.KMFavContainer);
		assertEquals(1, rows.getChildCount());
		((ViewGroup) rows.getChildAt(0)).getChildAt(0).performClick();
		assertTrue(favourites.isFinishing());
		editCtl.pause().resume();
		assertEquals("1 place d'Armes, 78000 Versailles", editCtl.get()._km.getAdd_2());
		shadowOf(editCtl.get()).clickMenuItem(R.id.km_action_done);
		statementCtl.pause().resume();
		// The favourite gives the new trip the seeded arrival, and the statement then sums two
		// trips of 13.3 km.
		assertEquals("2 trajet(s)/ 26.6 km", ((TextView) statement.findViewById(R.id.archivage_resume)).getText().toString());
	}

	/** What a device does as the intent leaves the app (../shared/BUILD.md): a file:// stream throws. */
	void leavesTheApp(Intent intent) throws Exception {
		Method enable = StrictMode.class.getDeclaredMethod("enableDeathOnFileUriExposure");
		Method disable = StrictMode.class.getDeclaredMethod("disableDeathOnFileUriExposure");
		enable.setAccessible(true);
		disable.setAccessible(true);
		enable.invoke(null);
		try {
			// A copy is prepared so that the asserted intent keeps its original extras. Moving
			// EXTRA_STREAM into ClipData first follows what startActivity does.
			Intent copy = new Intent(intent);
			Intent.class.getMethod("migrateExtraStreamToClipData", Context.class).invoke(copy, app);
			// A throw here arrives wrapped in InvocationTargetException and fails the test.
			Intent.class.getMethod("prepareToLeaveProcess", Context.class).invoke(copy, app);
		} finally {
			// Disabling in finally keeps the setting from reaching later tests, even when
			// preparation throws.
			disable.invoke(null);
		}
	}

	@Test
	public void olderListOpensCreatesAndExportsTrips() throws Exception {
		seedStatement();
		MainActivity_KM statements = Robolectric.buildActivity(MainActivity_KM.class).setup().get();
		shadowOf(statements).clickMenuItem(R.id.km);
		KMMainActivity older = TestSupport.next(statements, KMMainActivity.class);
		LinearLayout buttons = (LinearLayout) older.findViewById(R.id.KMButtonContainer);
		// The older list shows one button per stored trip; there is one here for the seeded trip.
		assertEquals(1, buttons.getChildCount());
		buttons.getChildAt(0).performClick();
		KMNewPathActivity opened = TestSupport.next(older, KMNewPathActivity.class);
		assertEquals("Visite", ((EditText) opened.findViewById(R.id.km_title)).getText().toString());
		assertTrue(((Button) opened.findViewById(R.id.km_add1)).getText().toString().contains("12 rue de Rivoli"));

		// the export: each title over its column
		shadowOf(older).clickMenuItem(R.id.km_action_share);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		Intent share = shadowOf(older).getNextStartedActivity();
		Uri sheetUri = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", sheetUri.getScheme());
		// The read-grant flag is required for the receiving app to open the content URI.
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		leavesTheApp(share);
		Sheet sheet = new HSSFWorkbook(app.getContentResolver().openInputStream(sheetUri)).getSheetAt(0);
		// In this older export, row 6 holds the column titles and row 7 the single trip.
		assertEquals("Distance (km)", sheet.getRow(6).getCell(5).getStringCellValue());
		assertEquals(13.3, sheet.getRow(7).getCell(5).getNumericCellValue(), 0);
		assertEquals("Adresse D'arrivée", sheet.getRow(6).getCell(8).getStringCellValue());
		assertEquals("1 place d'Armes, 78000 Versailles", sheet.getRow(7).getCell(8).getStringCellValue());

		shadowOf(older).clickMenuItem(R.id.km_action_new);
		KMNewPathActivity created = TestSupport.next(older, KMNewPathActivity.class);
		// A new trip from this list is expected to get id 2 and to start with an empty start
		// address.
		assertEquals(2, created._id);
		assertEquals("", created._km.getAdd_1());
	}

	@Test
	public void locationScreenGeocodingBranches() throws Exception {
		Archivage_KMPath seeded = seedStatement();
		Database_IK db = new Database_IK(app);
		int stored = db.getPaths(seeded.getId()).get(0).getId();

		// a stored start: manual mode, the address found again and shown on the map
		KMGetLocationActivity where = Robolectric.buildActivity(KMGetLocationActivity.class,
				new Intent().putExtra("address", 1).putExtra("km_id", stored)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) where.findViewById(R.id.km_choose_location_manual)).isChecked());
		assertEquals(new LatLng(48.8, 2.35).toString(), where._map.getMarkers().get(0).getPosition().toString());

		// a new trip: a typed address nobody knows, no fix yet, then a position with no known address
		KMPath blank = db.create_path(seeded.getId());
		new KMManager(new ContextWrapper(app)).saveKM(blank);
		where = Robolectric.buildActivity(KMGetLocationActivity.class,
				new Intent().putExtra("address", 1).putExtra("km_id", blank.getId())).setup().get();
		((EditText) where.findViewById(R.id.km_enter_loc)).setText("Atlantis");
		where.findViewById(R.id.km_getCurrentLocManual).performClick();
		// "Atlantis" matches neither known first line nor town, so the lookup fails with
		// km_findLocError.
		assertEquals(where.getString(R.string.km_findLocError), ShadowToast.getTextOfLatestToast());
		((RadioButton) where.findViewById(R.id.km_choose_location_manual)).setChecked(true);
		where.findViewById(R.id.km_validateDeparture).performClick();
		assertEquals(where.getString(R.string.km_validateError), ShadowToast.getTextOfLatestToast());
		((RadioButton) where.findViewById(R.id.km_choose_location_auto)).setChecked(true);
		// Resetting the toasts makes sure the next check sees a new error toast, not the one left
		// by the manual-mode attempt.
		ShadowToast.reset();
		where.findViewById(R.id.km_validateDeparture).performClick();
		// In automatic mode with no position yet, validation is refused and the screen stays open.
		assertEquals(where.getString(R.string.km_validateError), ShadowToast.getTextOfLatestToast());
		assertFalse(where.isFinishing());
		fix(45.0, 5.0);
		TextView found = (TextView) where.findViewById(R.id.km_getCurrentLocText);
		TestSupport.waitUntil(() -> found.getText().length() > 0);
		// With no address found for the position, only the label is shown; trimming ignores the
		// space around it.
		assertEquals(where.getString(R.string.km_current_location).trim(), found.getText().toString().trim());
		where.findViewById(R.id.km_validateDeparture).performClick();
		assertTrue(where.isFinishing());
		KMPath saved = new KMManager(new ContextWrapper(app)).getKM(blank.getId());
		// The position is accepted without an address: the start is saved as an empty string with
		// its coordinates.
		assertEquals("", saved.getAdd_1());
		assertEquals(45.0, saved.getLat_1(), 0);
	}

	@Test
	public void exportsOfUndatedLargeOrUnwritableStatementsAndShortRoute() throws Exception {
		// a route under a kilometre, which the service gives in metres ("400 m")
		assertEquals(0.4, new KMManager(new ContextWrapper(app)).getDistanceInfo(48.8, 2.35, 48.803, 2.35), 0);

		// a trip left undated (the editor closed before saving) and 450 more trips
		Archivage_KMPath seeded = seedStatement();
		Database_IK db = new Database_IK(app);
		db.create_path(seeded.getId());
		for (int n = 0; n < 450; n++)
			seedTrip(db, seeded.getId());
		Activity_Archivage statement = Robolectric.buildActivity(Activity_Archivage.class,
				new Intent().putExtra("Archivage", new Gson().toJson(seeded))).setup().get();
		shadowOf(statement).clickMenuItem(R.id.archivage_action_share);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		Uri uri = shadowOf(statement).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
		Sheet sheet = new HSSFWorkbook(app.getContentResolver().openInputStream(uri)).getSheetAt(0);
		// Data rows start at row 8 (rows are zero-based). The 452 trips are the seeded one, the
		// undated one and the 450 added, so the last row is 8 + 452 - 1 = 459.
		assertEquals(8 + 452 - 1, sheet.getLastRowNum());

		// Downloads refuses the file: the export error, nothing shared
		File xls = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				"Relevé_kilométrique_" + seeded.getLabel() + ".xls");
		// Replacing the file with a directory of the same name makes the next export write fail.
		assertTrue(xls.delete() && xls.mkdir());
		shadowOf(statement).clickMenuItem(R.id.archivage_action_share);
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(statement.getString(R.string.km_share_newFileError), ShadowToast.getTextOfLatestToast());
		// After the failed write, the error toast is shown and no share intent is started.
		assertEquals(null, shadowOf(statement).getNextStartedActivity());
	}

	static void seedTrip(Database_IK db, int statement) {
		// Each extra trip is dated, covers 1 km and has no addresses.
		KMPath trip = db.create_path(statement);
		trip.setDate("2024,3,6");
		trip.setDist(1);
		trip.commit(db);
	}

	@Test
	public void editorActionEntriesWithNoClientOrCarStored() throws Exception {
		// The client-list preference set by setUp is removed, so the editor starts with no client
		// and no car stored.
		app.getSharedPreferences("dataAppFile", 0).edit().remove("clientList").commit();
		Database_IK db = new Database_IK(app);
		KMPath blank = db.create_path(db.create_archivage().getId());
		KMNewPathActivity edit = Robolectric.buildActivity(KMNewPathActivity.class,
				new Intent().putExtra("Path", new Gson().toJson(blank))).setup().get();
		Spinner clients = (Spinner) edit.findViewById(R.id.km_client);
		Spinner cars = (Spinner) edit.findViewById(R.id.carSpinner);

		// delete with nothing stored, confirmed
		pick(clients, edit.getString(R.string.ndf_clientDelete));
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		pick(cars, edit.getString(R.string.km_vehicule_delete));
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		// add with no name given; the car form left without saving
		pick(clients, edit.getString(R.string.ndf_clientAdd));
		TestSupport.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
		pick(cars, edit.getString(R.string.km_vehicule_add));
		// The add-car form was opened and then left without saving; done on the editor still
		// closes it.
		shadowOf(edit).clickMenuItem(R.id.km_action_done);
		assertTrue(edit.isFinishing());
		// None of the add or delete actions gave the trip a client.
		assertEquals("", new KMManager(new ContextWrapper(app)).getKM(blank.getId()).getClient());
	}
}
