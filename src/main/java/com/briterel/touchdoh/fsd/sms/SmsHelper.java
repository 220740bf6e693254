/*
 * Collects payment-confirmation messages from the device SMS inbox as Sms view models, optionally
 * limited to some sender addresses. readSmsInbox queries the inbox content provider through the
 * application context and walks the cursor from its last row back to its first. It keeps each row
 * whose body contains "confirmed" in any letter case.
 */
package com.briterel.touchdoh.fsd.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.viewmodel.Sms;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SmsHelper {

    public static List<Sms> readSmsInbox(String[] contacts){
        List<Sms> lstSms = new ArrayList<>();

        Context context = Application.getInstance().getApplicationContext();

        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(Uri.parse("content://sms/inbox"), null, null, null, null);

        int index_Body = c.getColumnIndex("body");
        int index_Address = c.getColumnIndex("address");
        int index_Date = c.getColumnIndex("date");

        // With no body column or an empty inbox, no row is read and an empty list is returned; the
        // cursor is still closed below.
        if (index_Body >= 0 && c.moveToLast()) {
            List<String> contactsList = null;

            // A null or empty contacts array leaves contactsList null, so messages from every
            // address are kept.
            if (contacts != null && contacts.length > 0) {
                contactsList = Arrays.asList(contacts);
            }
            do {
                String address = c.getString(index_Address);
                String body = c.getString(index_Body);

                String dateString = c.getString(index_Date);

                // The provider's date column holds epoch milliseconds, which are turned into a
                // day/month/year string in the device's default time zone.
                long dateMili = Long.parseLong(dateString);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date date = new Date(dateMili);
                dateString = sdf.format(date);

                if (body.toLowerCase().contains("confirmed")){
                    if (contactsList == null || contactsList.contains(address)) {
                        Sms objSms = new Sms(address, "", dateString, body);

                        lstSms.add(objSms);
                    }
                }
            } while (c.moveToPrevious());
        }
        c.close();

        return lstSms;

    }
}
