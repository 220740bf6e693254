/*
 * Pins down how MpesaSms reads a message body: a keyword decides spend, receive or withdraw, the
 * amount is taken right after "Ksh", and a withdrawal amount is replaced by the fee of its band. A
 * message that fails the keyword or the amount step keeps type 0 and amount 0.
 */
package com.briterel.touchdoh.fsd;

import com.briterel.touchdoh.fsd.sms.MpesaSms;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** How an M-Pesa message is classified and its amount read (plain Java, no Android needed). */
public class MpesaSmsTest {

    @Test
    public void keywordsGiveTheTypeAndTheFirstMatchWins() {
        assertEquals(MpesaSms.TX_SPEND, new MpesaSms("QA1 Confirmed. Ksh100.00 paid to SHOP.").getTx_type());
        assertEquals(MpesaSms.TX_RECEIVE, new MpesaSms("QA2 Confirmed. You have received Ksh200.00 from JOHN").getTx_type());
        assertEquals(MpesaSms.TX_WITHDRAW, new MpesaSms("QA3 Confirmed. Withdraw Ksh300.00 from AGENT").getTx_type());
        // "sent" is a spend word and is checked before "received".
        assertEquals(MpesaSms.TX_SPEND, new MpesaSms("Ksh50.00 sent to JANE. You received Ksh5.00 back").getTx_type());
        MpesaSms none = new MpesaSms("Your balance is Ksh10.00 today");
        // With no keyword the type is 0, and the amount is left at 0 as well.
        assertEquals(0, none.getTx_type());
        assertEquals(0, none.getTx_amount(), 0);
    }

    @Test
    public void amountFollowsKshUpToTheNextSpace() {
        // The comma is dropped and the text up to the space is parsed: "1,250.00" gives 1250.
        assertEquals(1250, new MpesaSms("QA4 Confirmed. Ksh1,250.00 sent to JANE").getTx_amount(), 0);
    }

    @Test
    public void amountMustFollowKshDirectlyElseTheMessageIsNoTransaction() {
        // A space after Ksh, no Ksh at all, or an amount at the very end with no space after it
        // each leave the message unclassified, even though a keyword is present.
        for (String message : new String[] {"QA5 Confirmed. Ksh 100.00 sent to JANE",
                "QA6 Confirmed. Your money was sent to JANE", "QA7 Confirmed. You have received Ksh500.00"}) {
            MpesaSms sms = new MpesaSms(message);
            assertEquals(message, 0, sms.getTx_type());
            assertEquals(message, 0, sms.getTx_amount(), 0);
        }
    }

    @Test
    public void withdrawalIsRecordedAsTheFeeOfItsBand() {
        // 100 and 100.99 fall in the band whose fee is 10, 101 starts the band whose fee is 27,
        // and 50,001 gives 330.
        assertEquals(10, new MpesaSms("Withdraw Ksh100.00 from AGENT").getTx_amount(), 0);
        assertEquals(10, new MpesaSms("Withdraw Ksh100.99 from AGENT").getTx_amount(), 0);
        assertEquals(27, new MpesaSms("Withdraw Ksh101.00 from AGENT").getTx_amount(), 0);
        assertEquals(330, new MpesaSms("Withdraw Ksh50,001.00 from AGENT").getTx_amount(), 0);
    }
}
