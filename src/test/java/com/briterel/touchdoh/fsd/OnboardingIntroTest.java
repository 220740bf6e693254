/*
 * Walks a new user through the intro texts, the phone check and the PIN choice. The @Before method
 * reaches the PIN step: it types an eight-digit number, reads the verification SMS the app sent
 * through the SmsManager shadow, and broadcasts the same text back as if it came from that number.
 * The tests then enter and confirm a PIN or step back to the number entry. type presses the
 * on-screen pad, text reads the activity's views, and deliverPdu builds the incoming SMS.
 */
package com.briterel.touchdoh.fsd;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.UserDM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OnboardingIntroTest extends AppCase {

    private OnboardingIntroActivity intro;

    /** From the launcher through both intro texts and the phone check to the PIN step. */
    @Before
    public void verifyPhone() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intro is built from the intent SplashActivity started, so it receives whatever that
        // intent carries.
        intro = Robolectric.buildActivity(OnboardingIntroActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        intro.findViewById(R.id.ok_button).performClick();
        assertEquals(intro.getString(R.string.onboarding_intro_text_2), text(R.id.msgTV));
        intro.findViewById(R.id.ok_button).performClick();
        // Two seconds of looper time let the delayed work after the second OK run before the pad's
        // visibility is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.keyboardLayout).getVisibility());

        // The SMS and phone-state permissions are granted before the number is typed, so sending
        // the code needs no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        // The app turns the eight typed digits into the international number: "12345678" becomes
        // "254712345678".
        type("12345678");
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("254712345678", sent.getDestinationAddress());
        // The code comes back from the user's own number.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The reply carries the exact text the app sent and comes from the destination number; a
        // plain broadcast is used, and one second of idling delivers it.
        sms.putExtra("pdus", new Object[]{deliverPdu("254712345678", sent.getText())});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(intro.getString(R.string.choose_pin), text(R.id.pin_prompt_label));
    }

    @Test
    public void phoneAndPinAreSavedThenTheCharactersFollow() {
        type("1234");
        assertEquals(intro.getString(R.string.confirm_pin), text(R.id.pin_prompt_label));
        type("1234");
        UserDM user = (UserDM) new UserDMDAOImpl().readAll().get(0);
        // The phone number is stored in local form, "0712345678", not in the international form
        // the SMS was sent to.
        assertEquals("0712345678", user.getPhoneNumber());
        assertEquals(1234, user.getPinNumber());
        assertEquals(OnboardingCharacterIntroActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pinMismatchShakesAndAsksForTheConfirmationAgain() {
        type("1234");
        type("4321");
        // A mismatch shows the toast and starts nothing; after a second of idling the pad takes a
        // new confirmation, and the first PIN still stands, so 1234 is saved.
        assertEquals(intro.getString(R.string.pin_doesnt_match), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(intro).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        type("1234");
        assertEquals(1234, ((UserDM) new UserDMDAOImpl().readAll().get(0)).getPinNumber());
        assertEquals(OnboardingCharacterIntroActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedSmsPermissionLetsTheNumberBeCorrected() {
        intro.onBackPressed(); // from the PIN back to the phone number
        // With SEND_SMS denied, typing the number triggers a permission request, whose denied
        // result is fed back by hand with the request code the shadow recorded.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        type("12345679");
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.SEND_SMS}, new int[]{PackageManager.PERMISSION_DENIED});
        // Denial hides the validating view and gives the digits back: deleting one entry and
        // typing 8 puts 8 into phone_code_10.
        assertEquals(View.GONE, intro.findViewById(R.id.validatingLL).getVisibility());
        intro.deleteInputEntry(null);
        type("8");
        assertEquals("8", text(R.id.phone_code_10));
    }

    @Test
    public void backDuringTheCheckThenForwardTakesANewNumber() {
        intro.onBackPressed(); // from the PIN back to the phone number
        type("12345679");
        intro.onBackPressed(); // no code came: back to the intro text
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Coming back through the intro text, a different number is checked from scratch, so the
        // new SMS goes to 254787654321 instead of the earlier number.
        intro.findViewById(R.id.ok_button).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        type("87654321");
        assertEquals("254787654321", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    private String text(int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }

    /** Taps the keys of the on-screen pad. */
    private void type(String digits) {
        // findViewsWithText appends to keys, so the list is cleared after each digit; only the
        // first match is clicked, and the search stays inside keyboardLayout so that other views
        // showing the digit are not hit.
        ArrayList<View> keys = new ArrayList<>();
        for (char digit : digits.toCharArray()) {
            intro.findViewById(R.id.keyboardLayout).findViewsWithText(keys, "" + digit, View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
            keys.clear();
        }
    }

    /** A GSM SMS-DELIVER PDU from an international number, with a 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0); // no SMSC
        pdu.write(4); // SMS-DELIVER
        // The address length counts digits, i.e. semi-octets, not bytes.
        pdu.write(from.length());
        pdu.write(0x91);
        // An odd-length number is padded with F so the digits pair up; each pair is written
        // swapped as a hex byte, so "25" is read as "52" and gives 0x52.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0); // protocol
        pdu.write(0); // 7-bit alphabet
        pdu.write(new byte[]{0x42, 0x10, 0x10, 0, 0, 0, 0}, 0, 7); // 2024-01-01 00:00:00
        // The user-data length is the character count, since each character takes one septet.
        pdu.write(text.length());
        // Packs each character's low 7 bits into a bit buffer and writes whole bytes from its low
        // end; 8 characters make 56 bits, exactly 7 bytes, and any leftover bits become a final
        // partial byte.
        int bits = 0;
        int bitCount = 0;
        for (char c : text.toCharArray()) {
            bits |= (c & 0x7f) << bitCount;
            bitCount += 7;
            while (bitCount >= 8) {
                pdu.write(bits & 0xff);
                bits >>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            pdu.write(bits);
        }
        return pdu.toByteArray();
    }
}
