/*
 * Handles the periodic-review alarm. It books the next review one PERIODIC_REVIEW_INTERVAL after
 * the current time, then posts a reminder whose tap opens MainActivity with a flag extra.
 */
package com.briterel.touchdoh.fsd.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.briterel.touchdoh.fsd.MainActivity;
import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.utils.Constants;

public class ReviewAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Request code of the review alarm, which KeepAliveAlarmReceiver probes with FLAG_NO_CREATE to
	 * see whether it is still booked; it is also this notification's id and its content intent's
	 * request code.
	 */
	public static final int NOTIFICATION_ID = 101;

	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		// Schedule next notification for 24 hours from now
		final long twentyFourHoursLater = System.currentTimeMillis()
				+ Constants.PERIODIC_REVIEW_INTERVAL;
		// The next time counts from the actual firing, not the planned one, so a firing that comes
		// late pushes every later review back by the same delay.
		NotificationHelper.scheduleReviewNotification(twentyFourHoursLater);

		// Send notif
		final Intent contentIntent = new Intent(Application.getInstance()
				.getApplicationContext(), MainActivity.class);
		// MainActivity can detect the review tap by this extra, whose key and value are the same
		// string.
		contentIntent.putExtra("PERIODIC_REVIEW__NOTIF_FLAG", 
				"PERIODIC_REVIEW__NOTIF_FLAG");

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(pContext);
		notificationBuilder.setContentTitle("Periodic Review");

		notificationBuilder
				.setContentText("Time to carry out a periodic review of your receives and spends");
		
		notificationBuilder.setSmallIcon(R.mipmap.ic_system_notif);

		notificationBuilder
				.setContentIntent(NotificationHelper.createPendingIntent(
						contentIntent, NOTIFICATION_ID));

		notificationBuilder.setAutoCancel(true);

		final Notification notif = notificationBuilder.build();

		((NotificationManager) pContext
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
						NOTIFICATION_ID, notif);

		// Release wake lock
		completeWakefulIntent(pIntent);
	}

}
