package com.briterel.touchdoh.fsd.viewmodel;

/**
 * A stored M-Pesa transaction as listed: date in milliseconds, transactionType 1 = received and
 * 0 = spent.
 */
public class MpesaTransaction {
    private long date;
    private float amount;
    private int transactionType;

    public MpesaTransaction(long date, float amount, int transactionType) {
        this.date = date;
        this.amount = amount;
        this.transactionType = transactionType;
    }

    public long getDate() {
        return date;
    }

    public float getAmount() {
        return amount;
    }

    public int getTransactionType() {
        return transactionType;
    }
}
