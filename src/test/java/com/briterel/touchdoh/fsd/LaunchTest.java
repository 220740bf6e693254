/*
 * Checks where the launcher sends a user: a fresh install goes from SplashActivity to onboarding,
 * while a user already set up reaches the street with the PIN screen above it.
 */
package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppCase {

    @Test
    public void newUserIsSentToOnboarding() {
        // setup() takes the activity through create, start and resume; the activity it starts is
        // then read from the shadow rather than run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingIntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setUpUserGoesToTheStreetWithThePinAskedFirst() throws Exception {
        setUpUser(100, 200, 300);
        List<Activity> shown = StartApp.launch();
        // Started last, so it stands over the street.
        assertEquals(AuthenticateActivity.class, shown.get(2).getClass());
        MainActivity street = (MainActivity) shown.get(1);
        assertTrue(street.getStreetView().isReady());
        // Three sprites are expected, matching the three amounts given to setUpUser.
        assertEquals(3, street.getSprites().length);
    }
}
