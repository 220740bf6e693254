/*
 * Drives M-Pesa SMS capture end to end. A hand-built SMS broadcast reaches the receiver that
 * SmsService holds, a row is stored in the M-Pesa table and a notification is posted, and
 * following that notification or opening the street leads to the receive or spend screen for the
 * row. The service is started before every test, and the destroy test shows an SMS is stored only
 * while it runs. The street helpers (openStreet, click, allocate, text, character, synced) come
 * from StreetCase, while notifications and tap read and follow the posted notifications.
 */
package com.briterel.touchdoh.fsd;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.internal.telephony.GsmAlphabet;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.sms.SmsService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M-Pesa capture (job 9): an SMS delivered while SmsService runs is stored and notified; its
 * notification or the street's pending list opens the receive or spend flow for it.
 */
public class MpesaCaptureTest extends StreetCase {

    /**
     * RECEIVED and SENT differ in their transaction code and wording; their amounts, 1,250 and
     * 300, are the ones the screens must show.
     */
    private static final String RECEIVED = "QAB1CD2EF3 Confirmed. Ksh1,250.00 received from JOHN DOE"
            + " 0712345678 on 1/2/24 at 10:00 AM. New M-PESA balance is Ksh5,000.00.";
    private static final String SENT = "QAB1CD2EF4 Confirmed. Ksh300.00 sent to JANE DOE 0722000000"
            + " on 1/2/24 at 11:00 AM. New M-PESA balance is Ksh4,700.00.";

    private ServiceController<SmsService> service;

    @Before
    public void startSmsService() {
        // startCommand(0, 1) gives start id 1; the second-start test sends id 2 to this same
        // service.
        service = Robolectric.buildService(SmsService.class).create().startCommand(0, 1);
    }

    @Test
    public void receivedSmsIsNotifiedAndConfirmedOnTheStreet() throws Exception {
        setUpUser(100, 200, 300);
        startServer();
        receiveSms("MPESA", RECEIVED);
        MpesaDM row = (MpesaDM) new MpesaDMDAOImpl().readAll().get(0);
        // A received message is stored with transaction type 2.
        assertEquals(2, row.getTx_type());
        // Following the notification's intent into the street opens ReceiveFragment on that row.
        openStreet(tap(notifications().getNotification(row.getId())));
        Fragment receive = main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment);
        assertTrue(receive instanceof ReceiveFragment);
        // The amount is shown without decimals, keeping its thousands comma and adding a KSH
        // suffix, and infoTV holds the whole SMS body.
        assertEquals("1,250 KSH", text(R.id.receiveAmountTV));
        assertEquals(RECEIVED, text(R.id.infoTV));
        assertEquals(View.GONE, main.findViewById(R.id.addButton).getVisibility());

        click(R.id.ok_button);
        // All 1250 goes to the first character, whose balance rises from 100 to 1350; confirming
        // deletes the M-Pesa row and the new transaction reaches the server this test started.
        allocate(0, "1250");
        click(R.id.ok_button);
        click(R.id.confirmLayout);
        assertTrue(new MpesaDMDAOImpl().readAll().isEmpty());
        assertEquals(1350f, character("Mahitaji").getBalance(), 0);
        assertTrue(synced());
    }

    @Test
    public void pendingRowsAreListedOnTheStreetAndEachNotificationKeepsItsRow() throws Exception {
        setUpUser(100, 200, 300);
        receiveSms("MPESA", RECEIVED);
        receiveSms("MPESA", SENT);
        // first is whichever row readAll lists first; its notification's intent carries that row's
        // id under MPESA_TRANSACTION_ID, which is how each notification keeps its own row.
        int first = new MpesaDMDAOImpl().readAll().get(0).getId();
        assertEquals(first, tap(notifications().getNotification(first))
                .getIntExtra(MainActivity.MPESA_TRANSACTION_ID, 0));

        // Opening the street without a notification intent shows the pending rows in a dialog
        // fragment tagged "dialog".
        openStreet();
        DialogFragment pending = (DialogFragment) main.getFragmentManager().findFragmentByTag("dialog");
        ListView list = (ListView) pending.getDialog().findViewById(R.id.mpesaListView);
        // Footer views are subtracted so that only the two stored rows are counted.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        shadowOf(list).performItemClick(1);
        // The click on item 1 is checked only after frames(10) has run; it must open SpendFragment
        // for the SENT row.
        frames(10);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof SpendFragment);
        assertEquals(SENT, text(R.id.infoTV));
    }

    @Test
    public void aSecondStartKeepsOneReceiverAndDestroyLetsItGo() throws Exception {
        setUpUser(100);
        // A second start command must not register a second receiver: one SMS still gives exactly
        // one row.
        service.startCommand(0, 2);
        receiveSms("MPESA", SENT);
        assertEquals(1, new MpesaDMDAOImpl().readAll().size());
        // After destroy the receiver is gone, so RECEIVED is not stored and the count stays at 1.
        service.destroy();
        receiveSms("MPESA", RECEIVED);
        assertEquals(1, new MpesaDMDAOImpl().readAll().size());
    }

    @Test
    public void theAmountOfAnMpesaRowCannotBeTypedOver() throws Exception {
        setUpUser(100, 200, 300);
        receiveSms("MPESA", RECEIVED);
        receiveSms("MPESA", SENT);
        List<ModelDM> rows = new MpesaDMDAOImpl().readAll();
        openStreet(tap(notifications().getNotification(rows.get(0).getId())));
        // The amount of an M-Pesa row comes from its SMS: clicking the amount field must open no
        // new dialog, so the latest dialog stays the same object.
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.receiveAmountTV);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The second row's notification switches the street to SpendFragment, whose amount field
        // opens no dialog either and still shows 300.
        openStreet(tap(notifications().getNotification(rows.get(1).getId())));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_action_fragment)
                instanceof SpendFragment);
        before = ShadowDialog.getLatestDialog();
        click(R.id.spendAmountTV);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("300 KSH", text(R.id.spendAmountTV));
    }

    @Test
    public void otherSendersAreIgnored() throws Exception {
        setUpUser(100);
        // Only the sender "MPESA" is captured; any other sender gives neither a row nor a
        // notification.
        receiveSms("SAFARICOM", RECEIVED);
        assertTrue(new MpesaDMDAOImpl().readAll().isEmpty());
        assertEquals(0, notifications().size());
    }

    @Test
    public void nothingIsStoredWhenMpesaWasDeclined() throws Exception {
        UserDM user = setUpUser(100);
        // Setting mpesaEnabled to 0 and saving it turns capture off even though the service is
        // running.
        user.setMpesaEnabled(0);
        new UserDMDAOImpl().update(user);
        receiveSms("MPESA", RECEIVED);
        assertTrue(new MpesaDMDAOImpl().readAll().isEmpty());
        assertEquals(0, notifications().size());
    }

    /** The host's part: an SMS_RECEIVED broadcast with one SMS-DELIVER PDU from an alphanumeric sender. */
    private static void receiveSms(String sender, String body) throws Exception {
        // The packed sender begins with its septet count, which is skipped when the address is
        // written; for "MPESA", 5 septets pack into 5 bytes, so address.length is 6 and the length
        // field is (6 - 1) * 2 = 10 semi-octets.
        byte[] address = GsmAlphabet.stringToGsm7BitPacked(sender);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No service centre, SMS-DELIVER, sender length in semi-octets, alphanumeric type.
        pdu.write(new byte[] {0, 4, (byte) ((address.length - 1) * 2), (byte) 0xD0});
        pdu.write(address, 1, address.length - 1);
        // Protocol id, 7-bit data coding, time stamp, then the septet count and packed text.
        pdu.write(new byte[] {0, 0, 0x42, 0x20, 0x10, 0x01, 0, 0, 0});
        // The body keeps its leading septet count, which serves as the PDU's user-data length.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(body));
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The "pdus" and "format" extras are what the platform's SMS parsing reads from an
        // SMS_RECEIVED intent, and "3gpp" selects GSM decoding.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        // SMS_RECEIVED goes out as an ordered broadcast, as the platform sends it; idling the main
        // looper delivers it and runs the receiver's work before the caller checks the database.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
        ShadowLooper.idleMainLooper();
    }

    static ShadowNotificationManager notifications() {
        // Notifications are looked up by the M-Pesa row's id, so each row's notification is posted
        // under its own row id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the notification: sends its content intent and returns the activity intent it started. */
    static Intent tap(Notification notification) throws Exception {
        // Under Robolectric, sending the PendingIntent starts its activity, which is then taken
        // from the application shadow's queue of started activities.
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
