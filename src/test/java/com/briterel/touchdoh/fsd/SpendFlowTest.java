/*
 * Drives the spend flow on the street: setUp seeds three characters holding 100, 200 and 300,
 * opens the street, then the coin button's menu and its spend entry. Each test picks an amount
 * with the multiplier buttons, presses OK, and assigns shares per character through allocate(). It
 * then checks balances, stored transactions, server sync, toasts and the rejection of bad input.
 * The allocate screen only works once an amount has been confirmed with OK.
 */
package com.briterel.touchdoh.fsd;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Spend money from the bottom menu (job 7). */
public class SpendFlowTest extends StreetCase {

    @Before
    public void setUp() throws Exception {
        // The server is started before the street opens, so that the transactions confirmed later
        // can be synced.
        startServer();
        setUpUser(100, 200, 300);
        openStreet();
        click(R.id.coin_button);
        click(R.id.spendRL);
    }

    @Test
    public void spentMoneyIsTakenFromTheCharactersConfirmedAndSynced() throws Exception {
        // multiplier6 alone gives 100 KSH (see the last test), and multiplier5 adds 50: 100 + 50 =
        // 150.
        click(R.id.multiplier6);
        click(R.id.multiplier5);
        assertEquals("150 KSH", text(R.id.spendAmountTV));
        click(R.id.ok_button);
        // Row 0 gets 100 and row 1 gets 50, which together cover the whole 150.
        allocate(0, "100");
        allocate(1, "50");
        click(R.id.ok_button);
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getCount());
        click(R.id.confirmLayout);

        // Mahitaji drops from 100 to 0 and Dunda from 200 to 150. Spare Cash is left at 300
        // because it got no share.
        assertEquals(0f, character("Mahitaji").getBalance(), 0);
        assertEquals(150f, character("Dunda").getBalance(), 0);
        assertEquals(300f, character("Spare Cash").getBalance(), 0);
        List<ModelDM> rows = new TransactionDMDAOImpl().readAll();
        // One transaction is created per character with a share, so the second row is Dunda's.
        // Type 0 is expected for spending, with the note prompt saved as its text.
        assertEquals(2, rows.size());
        TransactionDM dunda = (TransactionDM) rows.get(1);
        assertEquals(0, dunda.getTransactionType());
        assertEquals(50f, dunda.getAmount(), 0);
        assertEquals("How did you spend it?", dunda.getUserNote());
        // After confirming, the menu action fragment is removed.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment));
        // The total falls from 600 to 600 − 150 = 450.
        assertEquals("450 KSH", text(R.id.balanceTV));
        assertTrue(synced());
    }

    @Test
    public void noCharacterGivesMoreThanItHoldsNorMoreThanIsLeft() throws Exception {
        click(R.id.multiplier7);
        click(R.id.ok_button);
        // Row 0 holds 100, so asking for 150 is refused with the balance toast.
        allocate(0, "150");
        assertEquals("Amount allocated exceeds the character's balance.",
                ShadowToast.getTextOfLatestToast());
        // 250 is also more than Dunda's 200, yet the remaining-amount toast is expected, so that
        // check must come first.
        allocate(1, "250");
        assertEquals("Amount allocated exceeds the spent amount remaining.",
                ShadowToast.getTextOfLatestToast());
        assertEquals("0 KSH", text(R.id.totalAllocatedAmountTV));
        // With nothing allocated, OK keeps the allocate fragment open instead of moving on.
        click(R.id.ok_button);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof AllocateSpendFragment);
    }

    @Test
    public void aCancelledHoldOnTheAmountStops() throws Exception {
        // The hold starts before any amount is chosen and runs on the spend amount itself.
        assertStopsOnCancel(main.findViewById(R.id.addButton), R.id.spendAmountTV);
    }

    @Test
    public void aCancelledHoldOnACharactersShareStops() throws Exception {
        click(R.id.multiplier6);
        click(R.id.ok_button);
        // A character row is selected first, so that allocateAmountTV shows that character's
        // share.
        click(((LinearLayout) main.findViewById(R.id.characterLayout)).getChildAt(0));
        assertStopsOnCancel(main.findViewById(R.id.addButton), R.id.allocateAmountTV);
    }

    @Test
    public void aLonePointTypedAsAnAmountChangesNothing() throws Exception {
        click(R.id.multiplier6);
        click(R.id.spendAmountTV);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amountEditText)).setText(".");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The amount stays at the 100 set by multiplier6, so the input was ignored rather than
        // read as zero.
        assertEquals("100 KSH", text(R.id.spendAmountTV));
        click(R.id.ok_button);
        allocate(0, ".");
        assertEquals("0 KSH", text(R.id.allocateAmountTV));
        assertEquals("0 KSH", text(R.id.totalAllocatedAmountTV));
    }
}
