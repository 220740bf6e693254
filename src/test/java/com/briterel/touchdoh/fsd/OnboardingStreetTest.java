/*
 * Drives the onboarding street: pocket cash is entered, M-Pesa is accepted or declined, the
 * phone's M-Pesa inbox is read for a balance, the money is split among the characters, and the
 * user is finally marked as set up. The SMS inbox is replaced by the Inbox provider registered
 * under the "sms" authority, and each test adds its rows before the street reads them. Steps are
 * advanced with ok(), which presses the shared OK button and then calls frames, the loop that
 * draws the street and idles the looper until animations and background work have run. openInbox
 * and skipToTheEnd are the two paths through the same early steps.
 */
package com.briterel.touchdoh.fsd;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.MchongoanoDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingStreetTest extends AppCase {

    private OnboardingStreetActivity activity;
    private Inbox inbox;

    /** The M-Pesa inbox of the phone, as the SMS provider serves it: newest first. */
    public static class Inbox extends ContentProvider {
        /**
         * One cursor is returned for every query, so rows added after setup are still seen; tests
         * add them newest first because that is the order the app receives.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{"address", "body", "date"});

        public boolean onCreate() {
            return true;
        }

        /**
         * The uri, projection, selection and order are all ignored, so filtering by sender is left
         * to the app: the BANK row in noMpesaMessageGivesAnEmptyPileAtOnce reaches it and must be
         * skipped there.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows;
        }

        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write operations change nothing and report no rows changed.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A user past the PIN step with three chosen characters, on the onboarding street. */
    @Before
    public void openStreet() throws Exception {
        UserDM user = setUpUser(0, 0, 0);
        // setUpComplete and mpesaEnabled are cleared and saved so the walkthrough starts as for a
        // user who has neither finished onboarding nor chosen M-Pesa.
        user.setSetUpComplete(0);
        user.setMpesaEnabled(0);
        new UserDMDAOImpl().update(user);
        // Registering Inbox under the "sms" authority routes the app's inbox queries to it, and
        // READ_SMS is granted so the read needs no prompt.
        inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        activity = Robolectric.buildActivity(OnboardingStreetActivity.class).setup().get();
        // The tests act only once the street view reports ready.
        frames(() -> activity.getStreetView().isReady());
    }

    @Test
    public void walkthroughAllocatesTheMoneyAndSetsUpTheUser() throws Exception {
        // startServer is needed because the transactions must get server ids later in this test.
        startServer();
        long now = System.currentTimeMillis();
        // The newest row is dated one day (86400000 ms) after the older one; its stated balance of
        // 1,500 becomes the M-Pesa pile, and the older row's 1,200 is not used.
        inbox.rows.addRow(new Object[]{"MPESA", "QA2 Confirmed. Ksh300.00 received from JOHN 0722000000. "
                + "New M-PESA balance is Ksh1,500.00. Transaction cost, Ksh0.00.", now});
        inbox.rows.addRow(new Object[]{"MPESA", "QA1 Confirmed. Ksh50.00 sent to JANE. "
                + "New M-PESA balance is Ksh1,200.00.", now - 86400000L});
        Fragment read = openInbox();
        // The inbox fragment's OK is pressed only after its alpha reaches 1.
        frames(() -> read.getView().findViewById(R.id.ok_button).getAlpha() == 1f);
        read.getView().findViewById(R.id.ok_button).performClick();
        frames(null);
        assertEquals(1500f, activity.getStreetView().getMpesaMoneyAmount(), 0);

        ok(); // combine the piles
        ok(); // the piles merge
        ok(); // the thugs
        ok(); // tap your money
        // A down and an up on the money pile's centre, 50 ms apart, count as a tap and open the
        // allocation fragment.
        PointF pile = activity.getStreetView().getMoneyPileCenterLoc();
        long t = SystemClock.uptimeMillis();
        activity.getStreetView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pile.x, pile.y, 0));
        activity.getStreetView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pile.x, pile.y, 0));
        frames(null);

        Fragment allocate = actionFragment();
        // 1500 goes to the first character and 500 to the third; with the 500 KSH of pocket cash
        // entered in openInbox, this spends the whole 2000.
        allocate(allocate, 0, "1500");
        allocate(allocate, 2, "500");
        allocate.getView().findViewById(R.id.ok_button).performClick();
        frames(null);
        // Seven presses, one for each closing step from 12 to 18.
        for (int step = 12; step <= 18; step++) {
            ok();
        }

        float[] balances = {1500, 0, 500};
        List<ModelDM> characters = new CharacterDMDAOImpl().readField("active", 1);
        for (int i = 0; i < balances.length; i++) {
            assertEquals(balances[i], ((CharacterDM) characters.get(i)).getBalance(), 0);
        }
        // Two transactions are recorded and the first is the 1500; the wait below lasts until no
        // transaction is left with serverId 0.
        List<ModelDM> transactions = new TransactionDMDAOImpl().readAll();
        assertEquals(2, transactions.size());
        assertEquals(1500f, ((TransactionDM) transactions.get(0)).getAmount(), 0);
        frames(() -> new TransactionDMDAOImpl().readField(TransactionDM.SERVER_ID, 0).isEmpty());
        UserDM user = (UserDM) new UserDMDAOImpl().readAll().get(0);
        assertEquals(1, user.getSetUpComplete());
        assertEquals(1, user.getMpesaEnabled());
        assertTrue(user.getLastPeriodicReview() > 0);
        // One Mchongoano row is stored for each entry of Constants.MCHONGOANOS.
        assertEquals(Constants.MCHONGOANOS.length, new MchongoanoDMDAOImpl().readAll().size());

        // Finishing returns to SplashActivity, which for a user now set up starts
        // AuthenticateActivity and then MainActivity, in that order.
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertEquals(AuthenticateActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noMpesaMessageGivesAnEmptyPileAtOnce() throws Exception {
        // A non-M-Pesa sender is the only row, so no message is found: noSmsTV shows and the pile
        // stays at 0.
        inbox.rows.addRow(new Object[]{"BANK", "Confirmed. Your balance is Ksh9,000.00.", 1L});
        Fragment read = openInbox();
        assertEquals(View.VISIBLE, read.getView().findViewById(R.id.noSmsTV).getVisibility());
        read.getView().findViewById(R.id.ok_button).performClick();
        frames(null);
        assertEquals(0f, activity.getStreetView().getMpesaMoneyAmount(), 0);
        assertEquals(activity.getString(R.string.setup_combine_money),
                ((TextView) activity.findViewById(R.id.msgTV)).getText().toString());
    }

    @Test
    public void decliningMpesaWithNoCashSkipsToTheEnd() throws Exception {
        skipToTheEnd();
        // Declining leaves mpesaEnabled at 0, and with no cash entered no transaction is recorded.
        assertEquals(0, ((UserDM) new UserDMDAOImpl().readAll().get(0)).getMpesaEnabled());
        assertTrue(new TransactionDMDAOImpl().readAll().isEmpty());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondOkOnTheLastScreenSetsUpOnlyOnce() throws Exception {
        skipToTheEnd();
        // An extra OK on the last screen must not store the Mchongoano rows a second time: the
        // count stays at one set and the activity is finishing.
        ok();
        assertEquals(Constants.MCHONGOANOS.length, new MchongoanoDMDAOImpl().readAll().size());
        assertTrue(activity.isFinishing());
    }

    /** No pocket cash and M-Pesa declined, then OK through the last tips to the end. */
    private void skipToTheEnd() throws Exception {
        ok();
        // The action fragment's OK is pressed with no amount chosen, which is the no-cash path.
        actionFragment().getView().findViewById(R.id.ok_button).performClick();
        frames(null);
        // After this OK the M-Pesa question shows; its child 1 declines, whereas openInbox clicks
        // child 0 to accept.
        ok();
        ((ViewGroup) activity.findViewById(R.id.useMpesaRequestView)).getChildAt(1).performClick();
        for (int step = 12; step <= 18; step++) {
            ok();
        }
    }

    /** 500 KSH of pocket cash, M-Pesa used, the inbox opened. */
    private Fragment openInbox() throws Exception {
        ok();
        Fragment receive = actionFragment();
        // multiplier8 enters the 500 KSH of pocket cash.
        receive.getView().findViewById(R.id.multiplier8).performClick();
        receive.getView().findViewById(R.id.ok_button).performClick();
        frames(null);
        ok();
        ((ViewGroup) activity.findViewById(R.id.useMpesaRequestView)).getChildAt(0).performClick();
        // The OK after accepting opens the inbox read, and its fragment is returned for the caller
        // to continue.
        ok();
        return actionFragment();
    }

    private void allocate(Fragment allocate, int character, String amount) throws Exception {
        ((ViewGroup) allocate.getView().findViewById(R.id.characterLayout)).getChildAt(character).performClick();
        // After the character is selected, the amount field opens an AlertDialog whose positive
        // button applies the typed amount to that character.
        allocate.getView().findViewById(R.id.allocateAmountTV).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amountEditText)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames(null);
    }

    private Fragment actionFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.action_fragment);
    }

    private void ok() throws Exception {
        activity.findViewById(R.id.ok_button).performClick();
        frames(null);
    }

    /**
     * The host's frames: draws the street and runs posted work, animations and background tasks,
     * until the condition holds (or for 2 s without one).
     */
    private void frames(Callable<Boolean> condition) throws Exception {
        // Drawing onto a 1x1 bitmap still runs the street's draw path in each round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Without a condition the loop runs 40 rounds of 50 ms, i.e. 2 s of looper time; with one
        // it stops as soon as the condition holds, after at most 600 rounds (30 s), and the real 5
        // ms sleep lets other threads progress.
        for (int i = 0; condition == null ? i < 40 : i < 600 && !condition.call(); i++) {
            activity.getStreetView().draw(canvas);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition == null || condition.call());
    }
}
