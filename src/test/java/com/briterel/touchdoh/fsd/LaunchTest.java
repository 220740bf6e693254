package com.briterel.touchdoh.fsd;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppCase {

    @Test
    public void newUserIsSentToOnboarding() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnboardingIntroActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setUpUserGoesToTheStreetWithThePinAskedFirst() {
        setUpUser(100, 200, 300);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Started last, so it stands over the street.
        assertEquals(AuthenticateActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
