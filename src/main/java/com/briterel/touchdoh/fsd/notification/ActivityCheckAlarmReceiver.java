/*
 * Runs when the activity-check alarm fires. It first books the next check, alternating between
 * 14:00 and 22:00. It then reminds the user only if no transaction has been modified since local
 * midnight. Both the next alarm and the notification's tap intent go through NotificationHelper,
 * keyed by NOTIFICATION_ID.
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
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import java.util.Calendar;
import java.util.List;

public class ActivityCheckAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * Serves as the alarm request code in NotificationHelper and KeepAliveAlarmReceiver, and here
	 * as both the notification id and the content intent's request code, so a new reminder
	 * replaces any earlier one still showing.
	 */
	public static final int NOTIFICATION_ID = 103;

	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		final int hr = c.get(Calendar.HOUR_OF_DAY);
		// Only a firing in the 14:00 hour books tonight's 22:00 check; any other hour books
		// tomorrow at 14:00. Example: a firing at 22:00 gives tomorrow 14:00, and a late firing at
		// 15:05 also gives tomorrow 14:00, so tonight's check is skipped.
		if (hr == 14) {
			// set for tonight
			c.set(Calendar.HOUR_OF_DAY, 22);
			c.set(Calendar.MINUTE, 0);
		} else {
			// set for tomorrow
			c.add(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.HOUR_OF_DAY, 14);
			c.set(Calendar.MINUTE, 0);
		}

		NotificationHelper.scheduleActivityCheckNotification(c.getTimeInMillis());

		// First get last transaction
		final TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();

		// The list is sorted newest first by modified timestamp, so element 0 is the latest
		// transaction.
		final List<ModelDM> transactionsList = transactionDMDAO.readAll(
				"modifiedDateTimeStamp", " DESC");

		boolean notifyUser = true;

		if (transactionsList.isEmpty()) {
			// No transactions recorded
			notifyUser = true;
		} else {
			// Start of today
			c.setTimeInMillis(System.currentTimeMillis());
			// Reusing c works because the next alarm time was already read from it at the
			// scheduling call; from here on c holds today's midnight.
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			final TransactionDM transactionDM = (TransactionDM) transactionsList.get(0);
			
			// The stored timestamp is in seconds; multiplying by 1000L turns it into milliseconds
			// using long arithmetic.
			final long lastTransactionTime = transactionDM
					.getModifiedDateTimeStamp() * 1000L;
			
			final Calendar c1 = Calendar.getInstance();
			c1.setTimeInMillis(lastTransactionTime);

			// This is true when the newest transaction is earlier than today's midnight. For
			// example, one modified yesterday at 23:59 still triggers the reminder, while one
			// modified at 00:01 today does not.
			notifyUser = c1.before(c);
		}

		if (notifyUser) {
			// Send notif
			final Intent contentIntent = new Intent(Application.getInstance()
					.getApplicationContext(), MainActivity.class);
			// MainActivity receives the reminder text under this extra key.
			contentIntent.putExtra("DAILY_MESSAGE_FLAG",
					"Touched Doh today? Don\u2019t forget to tell me!");

			final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(pContext);
			notificationBuilder.setContentTitle("Daily Message");
			notificationBuilder.setContentText("Touched Doh today? Don\u2019t forget to tell me!");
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
		}

		// Release wake lock
		completeWakefulIntent(pIntent);
	}

}
