package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the street tests: opens the street of a set-up user and plays the user and the host on
 * it (frames drawn as StartApp does, taps, clicks, Back).
 */
public abstract class StreetCase extends AppCase {

    MainActivity main;

    MainActivity openStreet() throws Exception {
        return openStreet(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts MainActivity with the intent and draws frames until its street scene is set up. */
    MainActivity openStreet(Intent intent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && !main.getStreetView().isReady(); i++) {
            StartApp.frame(main);
        }
        frames(10);
        return main;
    }

    void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            StartApp.frame(main);
        }
    }

    /** Clicks the view with that id on the street's window, then lets a few frames pass. */
    void click(int id) throws Exception {
        click(main.findViewById(id));
    }

    void click(View view) throws Exception {
        view.performClick();
        frames(10);
    }

    /** A finger down and up at that point of the street view, through the window. */
    void tap(PointF point) throws Exception {
        int[] at = new int[2];
        main.getStreetView().getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            main.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, at[0] + point.x, at[1] + point.y, 0));
        }
        // The street moves for 300 ms of real time before it shows the info box.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            frames(1);
        }
    }

    /** Taps the middle of the sprite as the street shows it now. */
    void tap(Sprite sprite) throws Exception {
        tap(main.getStreetView().sourceToViewCoord(sprite.getX() + sprite.getFrameWidth() / 2f,
                sprite.getY() + sprite.getFrameHeight() / 2f));
    }

    /** Picks the character row of the allocate screen and types its share in the amount dialog. */
    void allocate(int row, String amount) throws Exception {
        click(((LinearLayout) main.findViewById(R.id.characterLayout)).getChildAt(row));
        click(R.id.allocateAmountTV);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amountEditText)).setText(amount);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** Whether the server has answered every transaction with its id, once all is sent. */
    static boolean synced() throws Exception {
        awaitSync();
        boolean all = true;
        for (ModelDM row : new TransactionDMDAOImpl().readAll()) {
            all &= ((TransactionDM) row).getServerId() > 0;
        }
        return all;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    void back() throws Exception {
        main.onBackPressed();
        frames(10);
    }

    /** The class name of the activity the street started last. */
    String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Holds the button, then the touch is cancelled (a parent took the gesture) instead of lifted:
     * the amount shown must stay as it was when the cancel landed.
     */
    void assertStopsOnCancel(View button, int amountId) throws Exception {
        String before = text(amountId);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        frames(5);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
        frames(5);
        String held = text(amountId);
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            frames(1);
        }
        String later = text(amountId);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP)); // no task outlives the test
        assertNotEquals(before, held);
        assertEquals(held, later);
    }

    static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    static CharacterDM character(String name) {
        return (CharacterDM) new CharacterDMDAOImpl().readField("name", name).get(0);
    }
}
