package com.briterel.touchdoh.fsd.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.db.dao.impl.MpesaDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.MpesaDM;
import com.briterel.touchdoh.fsd.notification.NotificationHelper;
import com.briterel.touchdoh.fsd.utils.AppUtils;

/**
 * Registered by SmsService for incoming SMS. An M-Pesa confirmation of a spend, receive or
 * withdrawal is stored as an MpesaDM and notified; tapping the notification opens the street with
 * that transaction. Only when the user chose M-Pesa at setup.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppUtils.getUser().getMpesaEnabled() != 1) {
            return;
        }
        SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (msgs == null || msgs.length == 0) {
            return;
        }
        // A long message arrives in several parts from the same sender.
        StringBuilder body = new StringBuilder();
        for (SmsMessage msg : msgs) {
            body.append(msg.getMessageBody());
        }
        String message = body.toString();
        // The same filter as the inbox reader: sender MPESA and a confirmation.
        if (!"MPESA".equals(msgs[0].getOriginatingAddress()) ||
                !message.toLowerCase().contains("confirmed")) {
            return;
        }
        MpesaSms mpesaSms = new MpesaSms(message);
        if (mpesaSms.getTx_type() > 0) {
            MpesaDM mpesaDM = new MpesaDM(mpesaSms.getTx_type(), mpesaSms.getTx_amount(), message);
            new MpesaDMDAOImpl().create(mpesaDM);
            NotificationHelper.issueMpesaNotification(R.mipmap.ic_system_notif,
                    "M-Pesa " + mpesaSms.getTx_typeName(),
                    String.format("KES %,.0f - tap to share it among your characters",
                            mpesaSms.getTx_amount()), mpesaDM);
        }
    }
}
