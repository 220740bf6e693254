/*
 * Exercises PIN handling, both changing the PIN from the settings screen and the gate screen that
 * asks for it when the app comes back to the foreground. Each test starts with one user and a
 * default settings row, and the tests expect that user's PIN to be 1234. Digits are entered by
 * tapping the keys that show them. storedPin reads the PIN back from the database, so each test
 * can check whether a change was saved.
 */
package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.view.View;

import com.briterel.touchdoh.fsd.db.dao.impl.SettingsDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.briterel.touchdoh.fsd.Screens.click;
import static com.briterel.touchdoh.fsd.Screens.next;
import static com.briterel.touchdoh.fsd.Screens.nextIntent;
import static com.briterel.touchdoh.fsd.Screens.text;
import static com.briterel.touchdoh.fsd.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PinTest extends AppCase {

    @Before
    public void setUp() {
        setUpUser(100);
        new SettingsDMDAOImpl().create(new SettingsDM());
    }

    @Test
    public void pinIsChangedFromTheSettings() {
        Activity pin = pinScreen();
        // The current PIN is asked for first; once it matches, the prompt switches to choosing a
        // new one.
        type(pin, "1234");
        assertEquals(pin.getString(R.string.choose_pin), text(pin, R.id.pin_prompt_label));
        // The new PIN has to be typed twice before it is saved.
        type(pin, "5678");
        type(pin, "5678");
        assertEquals(View.VISIBLE, pin.findViewById(R.id.successLayout).getVisibility());
        assertEquals(5678, storedPin());
    }

    @Test
    public void wrongCurrentPinIsRefused() {
        Activity pin = pinScreen();
        type(pin, "4321");
        assertEquals("PIN is not correct.", ShadowToast.getTextOfLatestToast());
        // Advances the main looper by a second so delayed work queued after the refusal runs
        // before more digits are typed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        type(pin, "5678");
        type(pin, "5678");
        assertEquals(View.GONE, pin.findViewById(R.id.successLayout).getVisibility());
        assertEquals(1234, storedPin());
    }

    @Test
    public void mismatchedNewPinIsRefused() {
        Activity pin = pinScreen();
        type(pin, "1234");
        type(pin, "5678");
        // The second entry differs from the first only in its last digit.
        type(pin, "5679");
        assertEquals("PIN doesn't match", ShadowToast.getTextOfLatestToast());
        assertEquals(1234, storedPin());
    }

    @Test
    public void gateOpensOnReturnToTheForegroundAndClosesOnTheRightPin() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        nextIntent(settings.get()); // the gate of the first start
        settings.pause().stop(); // the app goes to the background
        // While the app is in the background, no gate is started.
        assertNull(nextIntent(settings.get()));
        settings.restart().resume();
        // Coming back to the foreground starts the gate, which next then opens.
        Activity gate = next(settings.get());
        assertTrue(gate instanceof AuthenticateActivity);
        type(gate, "1234");
        // The right PIN finishes the gate.
        assertTrue(gate.isFinishing());
    }

    @Test
    public void wrongPinAtTheGateKeepsItOpen() {
        Activity gate = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        // A wrong PIN leaves the gate open for another try.
        type(gate, "1111");
        assertFalse(gate.isFinishing());
        // Lets delayed work from the failed attempt run before the retry.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        type(gate, "1234");
        assertTrue(gate.isFinishing());
    }

    @Test
    public void backAtTheGateRestartsTheSplash() {
        Activity gate = Robolectric.buildActivity(AuthenticateActivity.class).setup().get();
        gate.onBackPressed();
        assertEquals(SplashActivity.class.getName(), nextIntent(gate).getComponent().getClassName());
    }

    private static Activity pinScreen() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Passing a string resource makes click fall back to the view that shows that text.
        return next(click(settings, R.string.change_pin));
    }

    private static int storedPin() {
        // Reads the PIN of the only stored user.
        return ((UserDM) new UserDMDAOImpl().readAll().get(0)).getPinNumber();
    }
}
