package com.briterel.touchdoh.fsd.sms;

/**
 * Classifies one M-Pesa message by keyword and extracts its Ksh amount. A type of 0 means no
 * keyword matched or no amount could be read, and the amount then stays 0.
 */
public class MpesaSms {

    public static final int TX_SPEND = 1;
    public static final int TX_RECEIVE = 2;
    public static final int TX_WITHDRAW = 3;

    private static final String[] SPEND_TOKENS = { "bought", "paid", "to m-shwari", "sent" };
    private static final String[] RECIEVE_TOKENS = { "received", "from your m-shwari" };
    private static final String WITHDRAW_TOKEN = "withdraw";


    private String tx_message;

    private int tx_type;
    private float tx_amount;

    public MpesaSms(String message) {
        tx_message = message;
        String lowercaseMessage = message.toLowerCase();

        // Spend tokens are checked first, so a message containing both "sent" and "received"
        // counts as a spend. Receive and withdraw apply only when nothing earlier matched.
        for (String spendToken : SPEND_TOKENS) {
            if (lowercaseMessage.contains(spendToken)) {
                tx_type = TX_SPEND;
                break;
            }
        }

        if (tx_type == 0) {
            for (String receiveToken : RECIEVE_TOKENS) {
                if (lowercaseMessage.contains(receiveToken)) {
                    tx_type = TX_RECEIVE;
                    break;
                }
            }
        }

        if (tx_type == 0) {
            if (lowercaseMessage.contains(WITHDRAW_TOKEN)) {
                tx_type = TX_WITHDRAW;
            }
        }

        if (tx_type > 0) {
            // Takes the text between the first "ksh" and the next space. For example, "Ksh1,250.00
            // sent" gives "1,250.00", which becomes 1250.0 once commas are removed. This needs the
            // amount to follow "ksh" directly; a message without such an amount is no transaction,
            // and its type goes back to 0.
            int amount_start = lowercaseMessage.indexOf("ksh") + 3;
            int amount_end = lowercaseMessage.indexOf(" ", amount_start);

            if (amount_start < 3 || amount_end < 0) {
                tx_type = 0;
            } else {
                String tx_amount_str = lowercaseMessage.substring(amount_start, amount_end);
                tx_amount_str = tx_amount_str.replace(",", "");
                try {
                    tx_amount = Float.parseFloat(tx_amount_str);
                } catch (NumberFormatException e) {
                    tx_type = 0;
                }
            }

            // For withdrawals the amount is replaced by the withdrawal fee for that amount band
            if (tx_type == TX_WITHDRAW) {
                // Each band excludes its upper bound: 100 gives 10, 3000 gives 49, and anything
                // above 50000 gives 330.
                if (tx_amount < 101) {
                    tx_amount = 10;
                } else if (tx_amount < 2501) {
                    tx_amount = 27;
                } else if (tx_amount < 3501) {
                    tx_amount = 49;
                } else if (tx_amount < 5001) {
                    tx_amount = 66;
                } else if (tx_amount < 7501) {
                    tx_amount = 82;
                } else if (tx_amount < 10001) {
                    tx_amount = 110;
                } else if (tx_amount < 15001) {
                    tx_amount = 159;
                } else if (tx_amount < 20001) {
                    tx_amount = 176;
                } else if (tx_amount < 35001) {
                    tx_amount = 187;
                } else if (tx_amount < 50001) {
                    tx_amount = 275;
                } else {
                    tx_amount = 330;
                }
            }
        }
    }

    public int getTx_type() {
        return tx_type;
    }

    public float getTx_amount() {
        return tx_amount;
    }

    /**
     * Returns an empty string for type 0.
     */
    public String getTx_typeName() {
        String result = "";
        switch (tx_type) {
            case TX_SPEND:
                result = "Spend";
                break;
            case TX_RECEIVE:
                result = "Receive";
                break;
            case TX_WITHDRAW:
                result = "Withdraw";
                break;
        }

        return result;
    }

    public String getTx_message() {
        return tx_message;
    }
}
