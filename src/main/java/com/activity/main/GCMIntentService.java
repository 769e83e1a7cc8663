/*
 * Receives push messages through the GCM base service and turns each one into a notification that
 * opens the login screen. onMessage reads the title and alert text plus routing extras from the
 * incoming intent, and when an alertType is present it forwards the guid, user type and provider
 * ID to LoginActivity. The other callbacks only log.
 */
package com.activity.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import com.activity.craconsulting.R;
import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		// The string passed to the base class is the sender ID it uses for registration.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d("onRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d("onUnregistered", registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String message = intent.getStringExtra("alert");
		String AlertType = intent.getStringExtra("alertType");
		String GUID = intent.getStringExtra("guid");
		String Type = intent.getStringExtra("userType");
		String ProviderID = intent.getStringExtra("PROVIDER_ID");

		Log.d("onMessage", String.valueOf(intent));
		Log.d("onMessage", title + " => " + message);

		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent fileIntent = new Intent();
		// Both branches target LoginActivity; only a message carrying alertType passes the extras
		// on, so one without it opens a plain login.
		if (AlertType != null) {
			fileIntent = new Intent(context.getApplicationContext(),
					LoginActivity.class);
			fileIntent.putExtra("MY_GUID", GUID);
			fileIntent.putExtra("userType", Type);
			fileIntent.putExtra("PROVIDER_ID", ProviderID);
		} else {
			fileIntent = new Intent(context.getApplicationContext(),
					LoginActivity.class);
		}

		// Together these flags start LoginActivity in a fresh task, clearing any activities
		// already in it.
		fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		fileIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// FLAG_UPDATE_CURRENT puts this alert's extras into the reused PendingIntent.
		PendingIntent notifIntent = PendingIntent.getActivity(context, 0,
				fileIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n;
		
		Notification.Builder builder = new Notification.Builder(this);
		
		n = builder.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_notif)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(notifIntent)
				.setSound(
						RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.getNotification();

		// Removes the notification once the user taps it.
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		// The fixed ID 1 makes each new message replace the previous notification rather than add
		// another.
		nm.notify(1, n);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d("onError", errorId);
	}

}
