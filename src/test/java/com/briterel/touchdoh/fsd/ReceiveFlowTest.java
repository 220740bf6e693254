/*
 * Walks the receive flow on the street screen: entering an amount, sharing it among characters,
 * then confirming or cancelling. Balances, stored rows and the sync are checked afterwards. Before
 * each test the server is started, three characters get 100, 200 and 300, the street is opened and
 * the coin menu's receive entry is chosen. The tests tell which step is showing by the fragment in
 * the menu action slot.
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

/** Receive money from the bottom menu (job 6). */
public class ReceiveFlowTest extends StreetCase {

    @Before
    public void setUp() throws Exception {
        startServer();
        // The total starts at 100 + 200 + 300 = 600.
        setUpUser(100, 200, 300);
        openStreet();
        click(R.id.coin_button);
        click(R.id.receiveRL);
    }

    @Test
    public void receivedMoneyIsSharedConfirmedAndSynced() throws Exception {
        click(R.id.multiplier7);
        click(R.id.multiplier6);
        // These two keys together give 300, while multiplier6 on its own gives 100 in the tests
        // below.
        assertEquals("300 KSH", text(R.id.receiveAmountTV));
        click(R.id.ok_button);
        // Row 0 is Mahitaji and row 2 is Spare Cash; Dunda gets nothing.
        allocate(0, "100");
        allocate(2, "200");
        click(R.id.ok_button);
        // The confirm list shows all three characters, including the one given nothing.
        assertEquals(3, ((ListView) main.findViewById(R.id.listView)).getCount());
        click(R.id.confirmLayout);

        // Mahitaji has 100 + 100, Dunda is unchanged and Spare Cash has 300 + 200.
        assertEquals(200f, character("Mahitaji").getBalance(), 0);
        assertEquals(200f, character("Dunda").getBalance(), 0);
        assertEquals(500f, character("Spare Cash").getBalance(), 0);
        assertTrue(character("Spare Cash").isNewDiaryEntry());
        List<ModelDM> rows = new TransactionDMDAOImpl().readAll();
        // One row for each character given money, each of type 1 with the prompt as its note.
        assertEquals(2, rows.size());
        for (ModelDM row : rows) {
            assertEquals(1, ((TransactionDM) row).getTransactionType());
            assertEquals("Who gave it to you?", ((TransactionDM) row).getUserNote());
        }
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment));
        // 600 + 300 received = 900.
        assertEquals("900 KSH", text(R.id.balanceTV));
        // Sprite 2 carries Spare Cash's new balance.
        assertEquals(500f, main.getSprites()[2].getAmount(), 0);
        assertTrue(synced());
    }

    @Test
    public void allocatingMoreThanIsLeftIsRefused() throws Exception {
        click(R.id.multiplier6);
        click(R.id.ok_button);
        allocate(0, "60");
        // Of the 100 received, 60 to row 0 leaves 40, so 50 for row 1 is refused and the 40 stays.
        allocate(1, "50");
        assertEquals("Amount allocated exceeds the received amount.", ShadowToast.getTextOfLatestToast());
        assertEquals("40 KSH", text(R.id.receiveAmountTV));
        // With 40 still unallocated, OK stays on the allocate step.
        click(R.id.ok_button);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof AllocateReceiveFragment);
    }

    @Test
    public void backPopsOneStepAndCancelLeavesBalancesAsTheyWere() throws Exception {
        // OK with no amount entered stays on the receive step.
        click(R.id.ok_button);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof ReceiveFragment);
        click(R.id.multiplier6);
        click(R.id.ok_button);
        allocate(1, "100");
        click(R.id.ok_button);
        // Back goes from confirm to the allocate step only, not out of the flow.
        back();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof AllocateReceiveFragment);
        click(R.id.ok_button);
        // Cancel at confirm drops the whole receive: no balance change, no rows and the total
        // still 600.
        click(R.id.cancelLayout);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment));
        assertEquals(200f, character("Dunda").getBalance(), 0);
        assertTrue(new TransactionDMDAOImpl().readAll().isEmpty());
        assertEquals("600 KSH", text(R.id.balanceTV));
    }

    @Test
    public void aCancelledHoldOnTheAmountStops() throws Exception {
        // The amount's plus button and its label go to the shared cancelled-hold check.
        assertStopsOnCancel(main.findViewById(R.id.addButton), R.id.receiveAmountTV);
    }

    @Test
    public void aCancelledHoldOnACharactersShareStops() throws Exception {
        click(R.id.multiplier6);
        click(R.id.ok_button);
        // Tapping the first character opens its share editor, whose plus button and share label
        // are checked.
        click(((LinearLayout) main.findViewById(R.id.characterLayout)).getChildAt(0));
        assertStopsOnCancel(main.findViewById(R.id.addButton), R.id.allocateAmountTV);
    }

    @Test
    public void aLonePointTypedAsAnAmountChangesNothing() throws Exception {
        click(R.id.multiplier6);
        click(R.id.receiveAmountTV);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.amountEditText)).setText(".");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // The amount stays at the 100 entered before.
        assertEquals("100 KSH", text(R.id.receiveAmountTV));
        click(R.id.ok_button);
        // A lone point as a share allocates nothing and leaves the 100 unallocated.
        allocate(0, ".");
        assertEquals("0 KSH", text(R.id.allocateAmountTV));
        assertEquals("100 KSH", text(R.id.receiveAmountTV));
    }
}
