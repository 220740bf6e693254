package com.briterel.touchdoh.fsd.notification;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.sms.SmsService;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.utils.Constants;

import java.util.Calendar;
import java.util.List;

/**
 * Runs every two hours, and only from Marshmallow on. It re-creates any of the three alarms whose
 * PendingIntent no longer exists and restarts the sms service.
 */
public class KeepAliveAlarmReceiver extends WakefulBroadcastReceiver {

	/**
	 * The request code that scheduleKeepAliveAlarm uses.
	 */
	public static final int ID = 999;

	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		AppUtils.logToDb(KeepAliveAlarmReceiver.class.getName(),
				"KeepAliveAlarmReceiver::onReceive");

		// Start sms service and alarms if not started
		startSmsServiceAndAlarms();

		// Check if still alive in 2 hours
		NotificationHelper.scheduleKeepAliveAlarm();

		// Release wake Lock
		completeWakefulIntent(pIntent);

		AppUtils.logToDb(KeepAliveAlarmReceiver.class.getName(),
		"Done Re-scheduling Alarms");
	}

	private Context getApplicationContext() {
		return Application.getInstance().getApplicationContext();
	}

	private void startSmsServiceAndAlarms() {
		Intent intent = new Intent(getApplicationContext(), ReviewAlarmReceiver.class); 
		// FLAG_NO_CREATE returns null instead of creating. This finds the scheduled alarm only
		// while the component and request code match those in NotificationHelper.
		PendingIntent reviewPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				ReviewAlarmReceiver.NOTIFICATION_ID , intent, PendingIntent.FLAG_NO_CREATE); 

		// First, check if the periodic review alarm is missing
		if (reviewPendingIntent == null) {
			// The review alarm is missing, period. Re-schedule it
			long lastPeriodicReview = 0;
			// With no user row, lastPeriodicReview stays 0 and falls back to now.
			final List<ModelDM> usersList = new UserDMDAOImpl().readAll();

			if (!usersList.isEmpty()) {
				final UserDM userDM = (UserDM)usersList.get(0);
				lastPeriodicReview = userDM.getLastPeriodicReview()
						* 1000L;
			}

			// in case this value is not set yet
			if (lastPeriodicReview <= 0) {
				lastPeriodicReview = System.currentTimeMillis();
			}

			// 24 hours after the last review, or after now when none was recorded.
			final long reviewNotifTime = lastPeriodicReview
					+ Constants.PERIODIC_REVIEW_INTERVAL;

			NotificationHelper.scheduleReviewNotification(reviewNotifTime);
		}

		// Second, check if Activity Check Alarm is missing and re-schedule it
		intent = new Intent(getApplicationContext(), ActivityCheckAlarmReceiver.class);
		final PendingIntent activityCheckPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				ActivityCheckAlarmReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_NO_CREATE);
		if (activityCheckPendingIntent == null) {
			// Schedule activity check for 2pm or 10pm
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis());
			
			// Before 2pm?
			if (c.get(Calendar.HOUR_OF_DAY) < 14) {
				// set for this afternoon
				c.set(Calendar.HOUR_OF_DAY, 14);
			}
			// Before 10pm?
			else if (c.get(Calendar.HOUR_OF_DAY) < 22) {
				// set for tonight
				c.set(Calendar.HOUR_OF_DAY, 22);
			} else {
				// set for afternoon tomorrow
				c.add(Calendar.DAY_OF_MONTH, 1);
				c.set(Calendar.HOUR_OF_DAY, 14);
			}
			
			c.set(Calendar.MINUTE, 0);
			
			NotificationHelper.scheduleActivityCheckNotification(c.getTimeInMillis());
		}


		// Third, check if Daily Message Alarm is missing and re-schedule it
		intent = new Intent(getApplicationContext(), DailyMessageAlarmReceiver.class);
		// Request code 102 must match scheduleDailyMessageNotification.
		final PendingIntent dailyMessagePendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
				DailyMessageAlarmReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_NO_CREATE);
		if (dailyMessagePendingIntent == null) {
			NotificationHelper.scheduleDailyMessageNotification();
		}

		// Start service if not running
		if (!isServiceRunning(SmsService.class)) {
			Context appContext = Application.getInstance().getApplicationContext();
			Intent intentSmsService = new Intent();
			intentSmsService.setClassName(appContext.getPackageName(), "com.briterel.touchdoh.fsd.sms.SmsService");
			appContext.startService(intentSmsService);
		}
	}



	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE sets no limit on how many running services are listed.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
