package com.briterel.touchdoh.fsd.app;

import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: gives receivers and helpers a context with no activity alive, holds the
 * shared analytics tracker and registers the PIN gate (MyLifecycleHandler).
 */
public class Application extends android.app.Application {

    private static Application instance;

    private Tracker tracker;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new MyLifecycleHandler());
    }

    /**
     * The one tracker shared by all screens, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
