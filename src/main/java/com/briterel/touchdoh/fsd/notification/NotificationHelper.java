/*
 * Static helpers that build and post notifications and book the app's alarms. Each schedule method
 * builds a broadcast PendingIntent keyed by the target receiver's own constant with
 * FLAG_UPDATE_CURRENT. Calling it again therefore replaces the pending alarm rather than adding a
 * second one. The receivers call back into these methods to chain their next firing, and every
 * helper works from the application context obtained through Application.getInstance().
 */
package com.briterel.touchdoh.fsd.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.briterel.touchdoh.fsd.MainActivity;
import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;

import java.util.Calendar;

public class NotificationHelper {

	/**
	 * Posts under notifId, so reusing an id replaces the notification already shown with that id.
	 */
	public static void issueNotification(int icon, String title, String message, int notifId){
		NotificationCompat.Builder mBuilder = createBuilder(icon, title, message);
		final Intent resultIntent = new Intent(Application.getInstance()
				.getApplicationContext(), MainActivity.class);
		// Request code 0 for every call. Under FLAG_UPDATE_CURRENT, each call replaces the extras
		// of the content intent shared by notifications already shown.
		mBuilder.setContentIntent(createPendingIntent(resultIntent, 0));
		notifyUser(notifId, mBuilder);
	}

	public static void issueMpesaNotification(int icon, String title, String message, MpesaDM mpesaDM){
		NotificationCompat.Builder mBuilder = createBuilder(icon, title, message);
		final Intent resultIntent = new Intent(Application.getInstance()
				.getApplicationContext(), MainActivity.class);
		resultIntent.putExtra("MPESA_TRANSACTION_ID", mpesaDM.getId());
		// The transaction id as request code keeps one content intent per transaction.
		mBuilder.setContentIntent(createPendingIntent(resultIntent, mpesaDM.getId()));
		// Using the transaction id as the notification id gives each transaction its own entry,
		// and a repeat for the same transaction replaces it.
		int mNotificationId = mpesaDM.getId();
		notifyUser(mNotificationId, mBuilder);
	}


	/**
	 * Auto-cancel removes the notification once the user taps it.
	 */
	public static NotificationCompat.Builder createBuilder(int icon, String title, String message){
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(Application.getInstance().getApplicationContext())
		.setSmallIcon(icon)
		.setContentTitle(title)
		.setContentText(message)
		.setAutoCancel(true);
		return mBuilder;
	}

	/**
	 * With FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code and an equal
	 * intent stays the same object but takes on the new intent's extras.
	 */
	public static PendingIntent createPendingIntent(Intent resultIntent, int requestCode){
		PendingIntent resultPendingIntent = 
				PendingIntent.getActivity(Application.getInstance().getApplicationContext(), requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return resultPendingIntent;
	}

	public static void notifyUser(int mNotificationId, NotificationCompat.Builder mBuilder){
		NotificationManager mNotifyMgr = 
				(NotificationManager) Application.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}

	public static void scheduleActivityCheckNotification(final long pTime) {

		final Context appContext = Application.getInstance().getApplicationContext();

		final Intent intent = new Intent(appContext, ActivityCheckAlarmReceiver.class);

		final PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
				ActivityCheckAlarmReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final AlarmManager alarmManager = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);

		// if version less than marshmallow
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			//if version less than kitkat
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, pTime, pendingIntent); 

			} 

			//kitkat
			else {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, pTime, pendingIntent);
			}
		} 

		// marshmallow +
		else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pTime, pendingIntent);
		}

	}


	public static void scheduleReviewNotification(final long pTime) {

		final Context appContext = Application.getInstance().getApplicationContext();

		final Intent intent = new Intent(appContext, ReviewAlarmReceiver.class); 

		final PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
				ReviewAlarmReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final AlarmManager alarmManager = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);

		// if version less than marshmallow
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, pTime, pendingIntent);
		} else {
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pTime, pendingIntent);
		}
	}


	/**
	 * Schedules the daily message notification for the next 9am
	 */
	public static void scheduleDailyMessageNotification() {

		final Context appContext = Application.getInstance().getApplicationContext();

		final Intent intent = new Intent(appContext,
				DailyMessageAlarmReceiver.class);

		final PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
				DailyMessageAlarmReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 0);

		// Example: at 08:30 the target is 09:00 today; at 09:15 today's 09:00 has passed, so one
		// day is added and the alarm lands on tomorrow at 09:00.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		final AlarmManager alarmManager = (AlarmManager) appContext
				.getSystemService(Context.ALARM_SERVICE);

		// if version less than marshmallow
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

			//if version less than kitkat
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

			} 

			//kitkat
			else {
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			}
		} 

		// marshmallow +
		else {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}
	}

	/**
	 * A keep-alive alarm is booked only from Marshmallow on; on earlier versions this method does
	 * nothing. The alarm is set two hours ahead, and KeepAliveAlarmReceiver calls this again each
	 * time it fires, forming a repeating chain.
	 */
	public static void scheduleKeepAliveAlarm() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final Context appContext = Application.getInstance().getApplicationContext();

			final Intent intent = new Intent(appContext,
					KeepAliveAlarmReceiver.class);
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext,
					KeepAliveAlarmReceiver.ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.HOUR, 2);

			final AlarmManager alarmManager = (AlarmManager) appContext
					.getSystemService(Context.ALARM_SERVICE);

			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}
	}

}
