/*
 * Robolectric tests for the alarm and notification path. Each test sets up a user, then takes the
 * setup path through a boot broadcast or SplashActivity. It then checks the shadow AlarmManager
 * and the started services. The fire helper fires one receiver's scheduled alarm and idles the
 * main looper so queued work runs. It checks that all four alarms are still armed. The tests then
 * open MainActivity with the shared tap helper and read the activities it started.
 */
package com.briterel.touchdoh.fsd;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.notification.ActivityCheckAlarmReceiver;
import com.briterel.touchdoh.fsd.notification.DailyMessageAlarmReceiver;
import com.briterel.touchdoh.fsd.notification.KeepAliveAlarmReceiver;
import com.briterel.touchdoh.fsd.notification.ReviewAlarmReceiver;
import com.briterel.touchdoh.fsd.sms.SmsService;
import com.briterel.touchdoh.fsd.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static com.briterel.touchdoh.fsd.MpesaCaptureTest.notifications;
import static com.briterel.touchdoh.fsd.MpesaCaptureTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications and alarms (job 16): boot, or the first start after setup, arms the four alarms and
 * starts the SMS service; each alarm posts its notification, re-arms itself, and its tap opens the
 * street with its dialog.
 */
public class AlarmsTest extends AppCase {

    /**
     * Compared by receiver class name, the same value that target reads from each alarm's
     * PendingIntent; as a set, order does not matter and two alarms for one receiver count once.
     */
    private static final Set<String> ALARMS = new HashSet<>(Arrays.asList(
            ReviewAlarmReceiver.class.getName(), DailyMessageAlarmReceiver.class.getName(),
            ActivityCheckAlarmReceiver.class.getName(), KeepAliveAlarmReceiver.class.getName()));

    @Test
    public void bootArmsTheAlarmsAndStartsTheSmsService() {
        setUpUser(100);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmsAndService();
    }

    @Test
    public void firstStartAfterSetupArmsTheAlarmsAndStartsTheSmsService() {
        setUpUser(100);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertAlarmsAndService();
    }

    @Test
    public void keepAliveStartsTheSmsServiceWhenItIsNotRunning() {
        setUpUser(100);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot work first, so the service start it causes can be cleared next and only
        // the keep-alive alarm's start remains to be seen.
        ShadowLooper.idleMainLooper();
        shadowOf(app()).clearStartedServices();
        fire(KeepAliveAlarmReceiver.class, KeepAliveAlarmReceiver.ID);
        assertEquals(SmsService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reviewReminderOpensThePeriodicReview() throws Exception {
        Notification notification = fire(ReviewAlarmReceiver.class, ReviewAlarmReceiver.NOTIFICATION_ID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(notification)).setup().get();
        // Started last, the PIN gate stands over the review.
        assertEquals(AuthenticateActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes the most recently started intent first, so the review,
        // started before the gate, is read second.
        assertEquals(PeriodicReviewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dailyMessageOpensTheStreetWithItsDialog() throws Exception {
        Notification notification = fire(DailyMessageAlarmReceiver.class,
                DailyMessageAlarmReceiver.NOTIFICATION_ID);
        String message = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // Which message is picked is not fixed, so the dialog is checked against the
        // notification's own text, not a constant.
        assertTrue(Arrays.asList(Constants.DAILY_MESSAGES).contains(message));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap(notification)).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dailyMessageDialogue).getVisibility());
        assertEquals(message, ((TextView) main.findViewById(R.id.dailyMsgTV)).getText().toString());
    }

    @Test
    public void activityCheckIsSilentOnceSomethingWasRecordedToday() {
        assertNotNull(fire(ActivityCheckAlarmReceiver.class, ActivityCheckAlarmReceiver.NOTIFICATION_ID));
        // Clears the first notification, so the second fire can only return a notification posted
        // again under the same id.
        app().getSystemService(NotificationManager.class).cancelAll();
        // Counts as recorded today because ModelDM stamps a new model with the current time.
        new TransactionDMDAOImpl().create(new TransactionDM(1, 1, 50, 150, "", ""));
        assertNull(fire(ActivityCheckAlarmReceiver.class, ActivityCheckAlarmReceiver.NOTIFICATION_ID));
    }

    /**
     * Boots a set-up user if no alarm is armed yet, fires the alarm of the receiver, checks that it
     * re-armed itself and returns the notification it posted (null if none).
     */
    private static Notification fire(Class<?> receiver, int notificationId) {
        // Alarms stay in the shadow AlarmManager for the rest of a test, so the boot runs only
        // when none are armed yet.
        if (alarms().getScheduledAlarms().isEmpty()) {
            setUpUser(100);
            app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            ShadowLooper.idleMainLooper();
        }
        // Fires every scheduled alarm aimed at this receiver and leaves the others alone.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (receiver.getName().equals(target(alarm))) {
                alarms().fireAlarm(alarm);
            }
        }
        // Lets work queued by the fired alarm run before the alarms and notifications are checked.
        ShadowLooper.idleMainLooper();
        // The fired alarm must have re-armed itself, so the armed set still names all four
        // receivers.
        assertEquals(ALARMS, armed());
        // Null when nothing was posted under that id, which the activity-check test uses to prove
        // it stays silent.
        return notifications().getNotification(notificationId);
    }

    private static void assertAlarmsAndService() {
        ShadowLooper.idleMainLooper();
        assertEquals(ALARMS, armed());
        assertEquals(SmsService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /** The receivers of the armed alarms. */
    private static Set<String> armed() {
        Set<String> armed = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            armed.add(target(alarm));
        }
        return armed;
    }

    private static String target(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Reads the intent saved in the alarm's PendingIntent through its shadow; its component
        // names the receiver.
        return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
