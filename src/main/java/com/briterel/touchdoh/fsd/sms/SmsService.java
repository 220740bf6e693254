/*
 * Keeps an SmsReceiver registered for incoming-SMS broadcasts while this started service runs.
 * Each lifecycle step is logged both to the Java logger and to the database log through
 * AppUtils.logToDb. onCreate starts a background HandlerThread. onStartCommand registers the
 * receiver on the first start, and onDestroy unregisters it and stops the thread.
 */
package com.briterel.touchdoh.fsd.sms;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SmsService extends Service {

    private SmsReceiver smsReceiver;
    private HandlerThread thread;

    /**
     * Binding is not offered, so the service is driven only through start commands.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.getLogger(SmsService.class.getName()).log(Level.SEVERE, "SmsService::onStartCommand");

        AppUtils.logToDb(SmsService.class.getName(), "SmsService::onStartCommand");

        // The receiver is registered at runtime, so it only hears SMS broadcasts while this
        // service is alive. It is registered once, at the first start command.
        if (smsReceiver == null) {
            smsReceiver = new SmsReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            intentFilter.setPriority(999); // this is max importance
            registerReceiver(smsReceiver, intentFilter);
        }

        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance's first onStartCommand then sees a null smsReceiver and registers the receiver
        // again.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Logger.getLogger(SmsService.class.getName()).log(Level.SEVERE, "SmsService::onCreate");

        AppUtils.logToDb(SmsService.class.getName(), "SmsService::onCreate");

        thread = new HandlerThread("SmsService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }

    @Override
    public void onDestroy() {
        Logger.getLogger(SmsService.class.getName()).log(Level.SEVERE, "SmsService::onDestroy");

        AppUtils.logToDb(SmsService.class.getName(), "SmsService::onDestroy");

        unregisterReceiver(smsReceiver);
        thread.quit();
    }
}
