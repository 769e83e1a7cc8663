/*
 * Checks the push, fingerprint and settings paths of the app against the web rule's server.
 * LoginActivity registers with GCMRegistrar, and GCMIntentService keeps the issued id. A push
 * message becomes a notification whose tap reopens LoginActivity with the message guid. A
 * remembered password logs in again through the fingerprint dialog, and the settings switches
 * mirror and save the server's push settings. Started services and activities are read from the
 * Robolectric shadows, and services are run by hand with handleIntent.
 */
package com.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.Switch;

import com.activity.KeyStoreStandIn;
import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.fingerprintdialog.FingerprintAuthenticationDialogFragment;
import com.norlelix.tools.RememberedPassword;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();
	/**
	 * The shadow of this application records the services and activities the app starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginRegistersForPushAndKeepsTheId() {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// Setting up the login screen starts the registration service; the test takes that intent
		// and runs the service itself, because the shadow only records the start.
		Intent registration = shadowOf(app).getNextStartedService();
		String id = registration.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

		// onRegistered logs the id under its own tag, and the same id is kept by the registrar and
		// copied into "RegId".
		assertEquals(id, ShadowLog.getLogsForTag("onRegistered").get(0).msg);
		assertEquals(id, GCMRegistrar.getRegistrationId(app));
		assertEquals(id, app.getSharedPreferences("dataAppFile", 0).getString("RegId", ""));
	}

	/**
	 * Builds a RECEIVE intent as a push delivery would and runs it through GCMIntentService. It
	 * checks that notification 1 shows the message title and text, fires the notification's
	 * content intent, and returns the activity intent this starts, whose MY_GUID must equal the
	 * guid.
	 */
	private Intent push(String guid) {
		Intent message = new Intent(GCMRegistrar.ACTION_MESSAGE).setClass(app, GCMIntentService.class)
				.putExtra("title", "Nouveau document").putExtra("alert", "Bilan 2023").putExtra("alertType", "news")
				.putExtra("guid", guid).putExtra("userType", "CUSTOMER").putExtra("PROVIDER_ID", "1");
		Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
		Notification n = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals(R.drawable.ic_notif, n.getSmallIcon().getResId());
		assertEquals("Nouveau document", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Bilan 2023", n.extras.getString(Notification.EXTRA_TEXT));
		// send throws a checked exception; rethrowing it as an AssertionError fails the test
		// without a throws clause on push.
		try {
			n.contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(guid, tap.getStringExtra("MY_GUID"));
		return tap;
	}

	@Test
	public void pushMessageTapLogsInWithItsGuid() throws Exception {
		Intent tap = push("unknown-guid");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so when this empty task has run,
		// any task queued there earlier by the activity has finished.
		FutureTask<Void> guidLoginDone = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(guidLoginDone);
		guidLoginDone.get();
		// An unknown guid logs in to nothing: no activity starts and the login screen stays open.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());

		tap = push("6f1c2a9e-4b3d-4f8a-9e21-0c7d5b3a1f01");
		assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("CUSTOMER", tap.getStringExtra("userType"));
		assertEquals("1", tap.getStringExtra("PROVIDER_ID"));
		login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
		final ListNewsActivity news = TestSupport.next(login, ListNewsActivity.class);
		assertEquals("CUSTOMER", news.getIntent().getStringExtra("type"));
		// PROVIDER_ID comes from the app's providerId resource, not the "1" carried by the push.
		assertEquals(login.getString(R.string.providerId), news.getIntent().getStringExtra("PROVIDER_ID"));
		TestSupport.loadedList(news, R.id.newsList);
		// The token starts with "gcm-", the prefix GCMRegistrar gives the ids it issues, so the
		// guid login sends the registration id.
		assertTrue(web.server.calls().toString().contains("connexionGuid?guid=6f1c2a9e-4b3d-4f8a-9e21-0c7d5b3a1f01&token=gcm-"));
	}

	/** Shows the fingerprint dialog over the login screen, with a CryptoObject over the cipher. */
	private static FingerprintAuthenticationDialogFragment fingerprint(LoginActivity login, Cipher cipher) throws Exception {
		// show is asynchronous, so the test waits for the dialog to resume before the sensor is
		// driven.
		FingerprintAuthenticationDialogFragment dialog = new FingerprintAuthenticationDialogFragment();
		dialog.setCryptoObject(new FingerprintManager.CryptoObject(cipher));
		dialog.show(login.getFragmentManager(), "fingerprint");
		TestSupport.waitUntil(dialog::isResumed);
		return dialog;
	}

	@Test
	public void fingerprintLogsInAgainAndAFailedReadOrARefusedPasswordShowNoMenu() throws Exception {
		KeyStoreStandIn.install();
		SharedPreferences.Editor remembered = app.getSharedPreferences("dataAppFile", 0).edit();
		// The remembered password "ancien" is later refused by the server.
		RememberedPassword.save(remembered.putString("email", "client@societe.example").putString("type", "CUSTOMER"), "ancien");
		remembered.commit();
		FingerprintManager fingerprints = app.getSystemService(FingerprintManager.class);
		ShadowFingerprintManager sensor = Shadow.extract(fingerprints);
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);
		shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The remember box starts checked because a login is already saved.
		assertTrue(((CheckBox) login.findViewById(R.id.remember)).isChecked());

		// No AndroidKeyStore here: the dialog gets a CryptoObject over an ordinary cipher.
		KeyGenerator keys = KeyGenerator.getInstance("AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keys.generateKey());
		FingerprintAuthenticationDialogFragment dialog = fingerprint(login, cipher);
		sensor.authenticationFails();
		// A failed read closes the dialog without starting any activity.
		TestSupport.waitUntil(() -> !dialog.isAdded());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The remembered password has since changed on the server: the refusal shows.
		fingerprint(login, cipher);
		assertEquals(login.getString(R.string.PopUpLog), TestSupport.dialogMessageAfter(sensor::authenticationSucceeds));
		assertNull(shadowOf(login).getNextStartedActivity());

		// With the right password saved, the same fingerprint path now opens the menu.
		remembered = app.getSharedPreferences("dataAppFile", 0).edit();
		RememberedPassword.save(remembered, "client123");
		remembered.commit();
		fingerprint(login, cipher);
		sensor.authenticationSucceeds();
		MenuActivity menu = TestSupport.next(login, MenuActivity.class);
		assertEquals("CUSTOMER", menu.getIntent().getStringExtra("type"));
		String data = menu.getIntent().getStringExtra("connectData");
		// connectData is a WSConnection as JSON; its user key must map back to the remembered
		// email on the server.
		assertEquals("client@societe.example", web.server.emailOf(new Gson().fromJson(data, WSConnection.class).getUserKey()));
	}

	/**
	 * Logs in with the given button, opens the settings from the menu, and checks that the upload
	 * switch and the "Upload" preference match the server's push setting. One click must then save
	 * once, flip both the preference and the server's value, and send the expected providerId.
	 */
	private void switchesFollowTheServer(String email, String password, int button, String providerId) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.logIn(login, email, password, button);
		MenuActivity menu = TestSupport.next(login, MenuActivity.class);
		menu.findViewById(R.id.settings).performClick();
		final SettingsActivity settings = TestSupport.next(menu, SettingsActivity.class);
		final Switch upload = (Switch) settings.findViewById(R.id.upload_switch);
		final SharedPreferences prefs = app.getSharedPreferences("dataAppFile", 0);
		// The server value is read first, and the wait then holds until the screen has stored its
		// own copy.
		final boolean was = web.server.pushSettings(email).get("upload").getAsBoolean();
		TestSupport.waitUntil(() -> prefs.contains("Upload"));
		assertEquals(was, upload.isChecked());
		// The default is the opposite of the expected value, so a missing key fails the check.
		assertEquals(was, prefs.getBoolean("Upload", !was));
		assertTrue(((Switch) settings.findViewById(R.id.download_switch)).isChecked());

		// The count before the click lets the wait match exactly one new save.
		final int saved = web.server.settingsSaved().size();
		upload.performClick();
		TestSupport.waitUntil(() -> web.server.settingsSaved().size() == saved + 1 && prefs.getBoolean("Upload", was) != was);
		assertEquals(!was, web.server.pushSettings(email).get("upload").getAsBoolean());
		JsonObject sent = web.server.settingsSaved().get(saved);
		// An absent providerId is compared as null, which is what the provider login expects.
		assertEquals(providerId, sent.has("providerId") ? sent.get("providerId").getAsString() : null);
		// Removing "Upload" makes the next call's wait depend on a fresh load rather than on this
		// call's value.
		prefs.edit().remove("Upload").commit();
	}

	@Test
	public void settingsShowAndSaveTheSwitchesForCustomerAndProvider() throws Exception {
		// The customer sends providerId "1" with its settings, while the provider sends none.
		switchesFollowTheServer("client@societe.example", "client123", R.id.connectionCustomer, "1");
		switchesFollowTheServer("expert@cabinet.example", "expert123", R.id.connectionProvider, null);
	}
}
