/*
 * Turns push-message intents into system notifications on the IntentService worker thread. It
 * reads the id, alert, title and message extras, posts a notification, and then hands the intent
 * to GcmBroadcastReceiver.completeWakefulIntent. That last step runs whether or not a notification
 * was shown.
 */
package com.meldafen.app.push;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.meldafen.app.LoadingActivity;
import com.meldafen.vpnapp.R;

public class GcmIntentService extends IntentService {
	private NotificationManager mNotificationManager;
	/**
	 * Default notification id, used when the "id" extra is missing or not an integer.
	 */
	public static final int NOTIFICATION_ID = 1;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		int nid = NOTIFICATION_ID;
		String notif_id = intent.getExtras().getString("id");
		if (notif_id!=null)
		try {
			// "7" gives id 7 and "abc" keeps 1; pushes that share an id replace each other's
			// notification.
			nid = Integer.parseInt(notif_id);
		} catch (Exception e) { }
		String alert_text = intent.getExtras().getString("alert");
		boolean alert = true;
		// Only the exact string "false" silences the alert; "False" or "0" still play sound and
		// vibrate.
		if (alert_text!=null && alert_text.equals("false"))
			alert = false;
		String title = intent.getExtras().getString("title");
        if (title==null || title.isEmpty())
            title = getResources().getString(R.string.app);
		String message = intent.getExtras().getString("message");

		// An intent with no extras posts nothing but still reaches completeWakefulIntent below.
		if (!extras.isEmpty())
			sendNotification(nid, title, message, alert);

		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(int nid, String title, String message, boolean alert) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping opens LoadingActivity; request code 0 and flags 0 give every notification the
		// same PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, LoadingActivity.class), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle(title).setSmallIcon(R.drawable.ic_vpn_outline).setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
		if (alert)
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setVibrate(new long[] { 1000, 1000 });
		// Auto-cancel removes the notification once it is tapped.
		mBuilder.setAutoCancel(true);
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(nid, mBuilder.build());
	}
	
}
