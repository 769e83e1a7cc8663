package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.craconsulting.R;
import com.activity.main.MainMenuActivity;
import com.docportal.stub.FirmWebService;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests share: the firm's web-service stand-in, waiting for the app's background work
 * (Volley, AsyncTasks) and following the screens it starts.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** The firm's web-service stand-in, started before each test and stopped after it. */
	public static final class StandIn extends ExternalResource {
		public FirmWebService server;

		@Override
		protected void before() throws Throwable {
			server = FirmWebService.start();
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/**
	 * Puts the public folders (Downloads) under external storage, where the app's FileProvider
	 * paths find them on a device, and forgets the roots FileProvider kept from an earlier test.
	 */
	public static void shareableDownloads() throws Exception {
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Runs the main looper until the condition holds (background threads keep running meanwhile). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}

	/**
	 * Waits for the screen to start another activity and returns the intent, not started. The
	 * system's permission request (the home screen asks for storage and camera) is passed over.
	 */
	public static Intent nextIntent(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(() -> {
			started[0] = shadowOf(from).getNextStartedActivity();
			if (started[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction())) {
				started[0] = shadowOf(from).getNextStartedActivity();
			}
			return started[0] != null;
		});
		return started[0];
	}

	/** Waits for the screen to start another activity, checks its class and starts it; returns its controller. */
	public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) throws Exception {
		Intent started = nextIntent(from);
		assertNotNull(started.getComponent());
		assertEquals(expected.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started).setup();
	}

	/** Waits for the screen to start another activity, checks its class and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		return nextController(from, expected).get();
	}

	/** Starts the menu screen, clicks its button and returns the screen that opens. */
	public static <T extends Activity> T fromMenu(Class<? extends Activity> menu, int button, Class<T> screen) throws Exception {
		Activity shown = Robolectric.buildActivity(menu).setup().get();
		shown.findViewById(button).performClick();
		return next(shown, screen);
	}

	/** The home screen's button, with the permissions granted earlier so the home screen asks for none. */
	public static <T extends Activity> T fromHome(int button, Class<T> screen) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		return fromMenu(MainMenuActivity.class, button, screen);
	}

	/** Types the text into the screen's field. */
	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Types the email and password into a login screen and clicks its button. */
	public static void logIn(Activity login, String email, String password, int button) {
		type(login, R.id.email, email);
		type(login, R.id.mdp, password);
		login.findViewById(button).performClick();
	}

	/** Runs the click, waits until a new AlertDialog shows and returns its message. */
	public static String dialogMessageAfter(Runnable click) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click.run();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Clicks the latest AlertDialog's button and lets the main looper run what it posted. */
	public static void clickDialogButton(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen's list once its adapter is set (the list loaded). */
	public static ListView loadedList(Activity screen, int id) throws Exception {
		final ListView list = (ListView) screen.findViewById(id);
		waitUntil(() -> list.getAdapter() != null);
		return list;
	}

	/** Starts the next screen and turns it (recreates it) before its AsyncTasks run; returns the new screen. */
	public static <T extends Activity> T nextTurnedWhileLoading(Activity from, Class<T> expected) throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T turned = nextController(from, expected).recreate().get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (Runnable task : held) AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
		return turned;
	}
}
