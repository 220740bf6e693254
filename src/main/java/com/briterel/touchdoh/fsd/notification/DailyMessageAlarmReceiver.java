/*
 * Handles the daily-message alarm. It books the next 09:00 alarm first, then shows a message
 * picked at random from Constants.DAILY_MESSAGES, passing the same text to MainActivity through
 * the tap intent.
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

import java.util.Random;

public class DailyMessageAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Request code of the daily alarm in NotificationHelper and KeepAliveAlarmReceiver, and here
	 * also the notification id and content intent request code, so each day's message replaces the
	 * previous one.
	 */
	public static final int NOTIFICATION_ID = 102;

	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		// Schedule the next daily message
		NotificationHelper.scheduleDailyMessageNotification();

		// Send notif
		final String message = Constants.DAILY_MESSAGES[new Random()
				.nextInt(Constants.DAILY_MESSAGES.length)];
		// Scheduling has already run by this point, so the daily chain continues even if building
		// or posting the notification throws.
		final Intent contentIntent = new Intent(Application.getInstance()
				.getApplicationContext(), MainActivity.class);
		// createPendingIntent uses FLAG_UPDATE_CURRENT with this fixed request code, so this extra
		// overwrites the one held by an earlier message that has not been opened.
		contentIntent.putExtra("DAILY_MESSAGE_FLAG", message);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(pContext);
		notificationBuilder.setContentTitle("Daily Message");
		notificationBuilder.setContentText(message);
		notificationBuilder
		.setSmallIcon(R.mipmap.ic_system_notif);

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
