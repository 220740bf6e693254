/*
 * Lifecycle callbacks that count activity starts, stops, resumes and pauses to tell whether any
 * activity is visible or in the foreground. When an activity starts while none was visible, and it
 * is neither the splash nor the authenticate screen, the handler reads the stored users. If the
 * first user's setup is complete, it opens AuthenticateActivity on top.
 */
package com.briterel.touchdoh.fsd.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.briterel.touchdoh.fsd.AuthenticateActivity;
import com.briterel.touchdoh.fsd.SplashActivity;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

import java.util.List;

public class MyLifecycleHandler implements android.app.Application.ActivityLifecycleCallbacks {

    // I use four separate variables here. You can, of course, just use two and
    // increment/decrement them instead of using four and incrementing them all.
    private int resumed;
    /**
     * Counters are only ever incremented. started minus stopped gives the activities now started;
     * resumed minus paused gives those now resumed.
     */
    private int paused;
    private int started;
    private int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "application is in foreground: " + (resumed > paused));

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Checked before ++started, so it sees the counts from before this activity. Equal counts,
        // such as 3 started and 3 stopped, mean the app is coming back from the background. At
        // launch both counts are 0, so the check also passes then.
        if (!isApplicationVisible()) {
            Log.w("test", "resuming application");
            if (!((activity instanceof SplashActivity) || (activity instanceof AuthenticateActivity))){
                // Reads all users on the main thread, where lifecycle callbacks run. Only the
                // first entry is examined, cast to UserDM.
                List<ModelDM> userList = new UserDMDAOImpl().readAll();
                // An empty user list, or a setup value other than 1, lets the activity start
                // without the lock screen.
                if (!userList.isEmpty() && (((UserDM) userList.get(0)).getSetUpComplete() == 1)){
                    activity.startActivity(new Intent(activity, AuthenticateActivity.class));
                }
            }
        }
        ++started;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isApplicationVisible() {
        return started > stopped;
    }

    public boolean isApplicationInForeground() {
        return resumed > paused;
    }
}
