package com.briterel.touchdoh.fsd.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.utils.Constants;

import java.util.Calendar;
import java.util.List;

/**
 * Alarms do not survive a reboot, so this re-arms all of them, but only once setup is complete.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context pContext, final Intent pIntent) {
		// reschedule all alarms
		AppUtils.logToDb(BootReceiver.class.getName(),
				"BootReceiver::onReceive");

		final List<ModelDM> usersList = new UserDMDAOImpl().readAll();
		// Only the first user row is consulted.
		if (!usersList.isEmpty()
				&& ((UserDM) usersList.get(0)).getSetUpComplete() == 1) {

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
			
			// Only minutes are cleared. Seconds stay as they are now.
			c.set(Calendar.MINUTE, 0);
			
			// The review time is stored in seconds. Zero or negative means no review yet, so the
			// reminder falls 24 hours from now.
			long lastPeriodicReview = ((UserDM) usersList.get(0))
					.getLastPeriodicReview()
					* 1000L;

			// in case this value is not set yet
			if (lastPeriodicReview <= 0) {
				lastPeriodicReview = System.currentTimeMillis();
			}

			// PERIODIC_REVIEW_INTERVAL is 24 hours. If the last review is older than that, the time is already
			// past and the alarm fires at once.
			final long reviewNotifTime = lastPeriodicReview
					+ Constants.PERIODIC_REVIEW_INTERVAL;

			NotificationHelper.scheduleReviewNotification(reviewNotifTime);

			// Launch daily message notification
			NotificationHelper.scheduleDailyMessageNotification();

			// Launch activity check
			NotificationHelper.scheduleActivityCheckNotification(c.getTimeInMillis());

			// Schedule keep alive alarm for marshmallow and above
			NotificationHelper.scheduleKeepAliveAlarm();

			// Start the sms service
			final Context appContext = Application.getInstance()
					.getApplicationContext();
			// The service is targeted by its name string, so a rename of the class is not caught
			// when compiling.
			final Intent intentSmsService = new Intent();
			intentSmsService.setClassName(appContext.getPackageName(),
					"com.briterel.touchdoh.fsd.sms.SmsService");
			appContext.startService(intentSmsService);
		}
	}
}
