/*
 * Checks reallocation on the street screen. Money is taken from one character into a pool and
 * given to another, then confirmed, stored and synced. It also covers a character outside the
 * set-up ones whose balance is offered first. Amounts change while a plus or minus button is held,
 * so the tests press, let frames pass and release, then read the pool from its KSH label. Balances
 * are read back from the database after confirming, and the fragment manager shows which step is
 * on screen.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reallocate (job 8): money moves between characters; a removed character's money goes first. */
public class ReallocateFlowTest extends StreetCase {

    @Test
    public void moneyMovedBetweenCharactersIsConfirmedAndSynced() throws Exception {
        startServer();
        setUpUser(100, 200);
        openStreet();
        // Coin menu, then reallocate, then OK opens the reallocate step.
        click(R.id.coin_button);
        click(R.id.reallocateRL);
        click(R.id.ok_button);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof ReAllocateDohFragment);
        // Row 1 is Dunda; ten frames of minus move some of its 200 into the pool, an amount the
        // test reads rather than fixes.
        hold(1, R.id.subtractButton, 10);
        float moved = Float.parseFloat(text(R.id.balanceAmountTV).replace(" KSH", ""));
        assertTrue(moved > 0);
        // Row 0 is Mahitaji; adding until the pool reads 0 gives it everything that was taken.
        hold(0, R.id.addButton, 300);
        assertEquals("0 KSH", text(R.id.balanceAmountTV));
        click(R.id.ok_button);
        click(R.id.confirmLayout);

        // Each side moves by exactly the pooled amount: for example, 7 taken gives Mahitaji 107
        // and leaves Dunda 193.
        assertEquals(100 + moved, character("Mahitaji").getBalance(), 0);
        assertEquals(200 - moved, character("Dunda").getBalance(), 0);
        List<ModelDM> rows = new TransactionDMDAOImpl().readAll();
        // Two stored rows; the second records the taking side as type 2 with a negative amount.
        assertEquals(2, rows.size());
        assertEquals(2, ((TransactionDM) rows.get(1)).getTransactionType());
        assertEquals(-moved, ((TransactionDM) rows.get(1)).getAmount(), 0);
        assertEquals("Doh reallocated", ((TransactionDM) rows.get(1)).getUserNote());
        // Reallocation keeps the total at 100 + 200 = 300.
        assertEquals("300 KSH", text(R.id.balanceTV));
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment));
        assertTrue(synced());
    }

    @Test
    public void removedCharactersMoneyIsOfferedFirstThenCharacterSettings() throws Exception {
        setUpUser(100, 200);
        // Spare Cash is not among the two balances set up; giving it 30 makes it the removed
        // character whose money the street offers first.
        CharacterDM spareCash = character("Spare Cash");
        spareCash.setBalance(30);
        new CharacterDMDAOImpl().update(spareCash);
        openStreet();
        // Twenty frames let the street bring up the reallocate step on its own, with no button
        // pressed.
        frames(20);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof ReAllocateDohFragment);
        assertEquals("30 KSH", text(R.id.balanceAmountTV));
        // Leaving the offer starts the settings screen, flagged for character settings.
        back();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("CHARACTER_SETTINGS_FLAG", settings.getStringExtra("CHARACTER_SETTINGS_FLAG"));
    }

    @Test
    public void aCancelledHoldStops() throws Exception {
        setUpUser(100, 200);
        openStreet();
        click(R.id.coin_button);
        click(R.id.reallocateRL);
        click(R.id.ok_button);
        // Row 1's minus button and the pool label go to the shared cancelled-hold check.
        assertStopsOnCancel(((LinearLayout) main.findViewById(R.id.listView)).getChildAt(1)
                .findViewById(R.id.subtractButton), R.id.balanceAmountTV);
    }

    @Test
    public void leavingWhileARemovedCharactersMoneyTricklesOut() throws Exception {
        setUpUser(100, 200);
        CharacterDM spareCash = character("Spare Cash");
        // 50000 is large enough to still be trickling out when back is pressed.
        spareCash.setBalance(50000);
        new CharacterDMDAOImpl().update(spareCash);
        openStreet();
        frames(20);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof ReAllocateDohFragment);
        back();
        // Twenty more frames after leaving: the step is closed, settings has started, and Spare
        // Cash keeps the whole 50000.
        frames(20);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment));
        assertEquals(SettingsActivity.class.getName(), started());
        assertEquals(50000f, character("Spare Cash").getBalance(), 0);
    }

    /** Holds the button of the row for that many frames, or until the pool is empty when adding. */
    private void hold(int row, int button, int frames) throws Exception {
        View view = ((LinearLayout) main.findViewById(R.id.listView)).getChildAt(row)
                .findViewById(button);
        // Press and release are sent as raw touches because the amount changes frame by frame
        // while the button stays down.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        for (int i = 0; i < frames; i++) {
            // When adding, stop once the pool is empty, so the release comes with the pool at
            // exactly 0 KSH.
            if (button == R.id.addButton && text(R.id.balanceAmountTV).equals("0 KSH")) {
                break;
            }
            frames(1);
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // Ten frames after release let the amounts settle before they are read.
        frames(10);
    }
}
