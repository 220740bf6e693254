/*
 * Covers the onboarding step where the user meets the seeded characters and chooses at least three
 * to keep. The @Before method waits until the seven characters are shown and OK is enabled, taps
 * the first two character images between OK presses, and leaves each test on the choice screen.
 * The tests then choose characters by double-tapping them and read the active flags and genders
 * back from the database.
 */
package com.briterel.touchdoh.fsd;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingCharactersTest extends AppCase {

    private OnboardingCharacterIntroActivity activity;
    private ViewGroup characters;

    /** Shows the seeded characters, meets the first two and opens the choice. */
    @Before
    public void meetTwoCharacters() throws Exception {
        activity = Robolectric.buildActivity(OnboardingCharacterIntroActivity.class).setup().get();
        characters = activity.findViewById(R.id.characterLayout);
        View ok = activity.findViewById(R.id.ok_button);
        // OK is not enabled at setup, so waitFor alternates looper time and real sleeps until it
        // is.
        waitFor(ok::isEnabled);
        assertEquals(7, characters.getChildCount());
        ok.performClick();
        characters.getChildAt(0).findViewById(R.id.characterIV).performClick();
        characters.getChildAt(1).findViewById(R.id.characterIV).performClick();
        ok.performClick();
        ok.performClick();
    }

    @Test
    public void threeChosenCharactersAndAGenderAreSavedThenTheStreetFollows() {
        List<ModelDM> seeded = new CharacterDMDAOImpl().readAll();
        assertEquals(7, seeded.size());
        // Seeding marks only the first character active and alternates gender by index: even
        // positions get 1, odd ones 0.
        for (int i = 0; i < seeded.size(); i++) {
            assertEquals(i == 0, ((CharacterDM) seeded.get(i)).isActive());
            assertEquals(i % 2 == 0 ? 1 : 0, ((CharacterDM) seeded.get(i)).getGender());
        }
        // The first character is already active, so choosing the second and third makes three;
        // switchBt on the third flips its gender from 1 (even index 2) to 0, which active.get(2)
        // shows.
        doubleTap(characters.getChildAt(1).findViewById(R.id.characterIV));
        doubleTap(characters.getChildAt(2).findViewById(R.id.characterIV));
        characters.getChildAt(2).findViewById(R.id.switchBt).performClick();
        activity.findViewById(R.id.ok_button).performClick();

        List<ModelDM> active = new CharacterDMDAOImpl().readField("active", 1);
        assertEquals(3, active.size());
        assertEquals(0, ((CharacterDM) active.get(2)).getGender());
        assertEquals(OnboardingStreetActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewerThanThreeCharactersAreRefused() {
        // Only the second is added to the already active first, giving two, so OK shows the
        // refusal toast and starts nothing.
        doubleTap(characters.getChildAt(1).findViewById(R.id.characterIV));
        activity.findViewById(R.id.ok_button).performClick();
        assertEquals("Please choose at least 3 characters", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void doubleTap(View view) {
        // All four events hit the same point; each tap's down time is t + 50 * (i & 2), so the
        // first tap starts at t and the second at t + 100, while event times step 0, 50, 100 and
        // 150 ms, close enough to count as a double tap.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t + 50 * (i & 2), t + 50 * i, actions[i], 5, 5, 0));
        }
        // Idling 500 ms of looper time lets delayed gesture messages fire before the caller checks
        // the result.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /** Runs posted work, animations and background tasks until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 100 ms of looper time, each followed by a real 10 ms sleep so that
        // work on other threads can progress; the final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }
}
