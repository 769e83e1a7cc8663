package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * What the tests share: waiting for the app's background work (Volley, AsyncTasks) and following
 * the screens it starts.
 */
public final class TestSupport {

	private TestSupport() {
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
	 * Waits for the screen to start another activity, checks its class and starts it. The system's
	 * permission request (the home screen asks for storage and camera) is passed over.
	 */
	public static <T extends Activity> T next(final Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				if (started[0] != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started[0].getAction())) {
					started[0] = shadowOf(from).getNextStartedActivity();
				}
				return started[0] != null;
			}
		});
		assertNotNull(started[0].getComponent());
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}
}
