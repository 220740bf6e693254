/*
 * Holds the player's account values as plain fields, with one string key per field; UserDMDAOImpl
 * uses these keys to write and read every column. Amounts are floats, while the PIN, last review,
 * setup flag and MPESA flag are ints. The flags are ints rather than booleans, matching how the
 * DAO reads them with getInt. No method computes or checks anything, so the totals and balances
 * stay consistent only if callers update them together.
 */
package com.briterel.touchdoh.fsd.db.model;

/**
 * The player's data: PIN, phone number, cash balances, unallocated and total amounts,
 * last periodic review and setup/MPESA flags.
 */
public class UserDM extends ModelDM {

    /**
     * These key values must match the table's column names, because the DAO uses them both as
     * ContentValues keys and in getColumnIndex.
     */
    public static final String PIN_NUMBER = "pinNumber";
    public static final String MPESA_CASH_BALANCE = "mpesaCashBalance";
    public static final String POCKET_CASH_BALANCE = "pocketCashBalance";
    public static final String UNALLOCATED_RECEIVED_AMOUNT = "unallocatedReceivedAmount";
    public static final String UNALLOCATED_SPENT_AMOUNT = "unallocatedSpentAmount";
    public static final String RECEIVED_AMOUNT = "receivedAmount";
    public static final String SPENT_AMOUNT = "spentAmount";
    public static final String LAST_PERIODIC_REVIEW ="lastPeriodicReview";
    public static final String SETUP_COMPLETE ="setUpComplete";
    public static final String MPESA_ENABLED ="mpesaEnabled";
    public static final String PHONE_NUMBER = "phoneNumber";

    /**
     * The nine-argument constructor sets neither mpesaEnabled nor setUpComplete, so both start at
     * 0 until their setters run.
     */
    private int mpesaEnabled;
    private int setUpComplete;
    /**
     * pinNumber is an int, so it is written and read back as a number rather than as text.
     */
    private int pinNumber;
    private float mpesaCashBalance;
    private float pocketCashBalance;
    private float unallocatedReceivedAmount;
    private float unallocatedSpentAmount;
    private float receivedAmount;
    private float spentAmount;
    /**
     * lastPeriodicReview is an int; the DAO writes it and reads it back with getInt.
     */
    private int lastPeriodicReview;
    private String phoneNumber;
	
	/**
	 * Dummy argument-less constructor required for use by DAO class
	 */
	public UserDM() {
	}
	
	/**
	 * The phone_number argument fills phoneNumber; every other argument goes to the field with the
	 * same name.
	 */
	public UserDM(final int pinNumber, final float mpesaCashBalance, final float pocketCashBalance, final float unallocatedReceivedAmount,
                  final float unallocatedSpentAmount, final float receivedAmount, final float spentAmount, final int lastPeriodicReview, final String phone_number) {
		this.pinNumber = pinNumber;
		this.mpesaCashBalance = mpesaCashBalance;
        this.pocketCashBalance = pocketCashBalance;
		this.unallocatedReceivedAmount = unallocatedReceivedAmount;
		this.unallocatedSpentAmount = unallocatedSpentAmount;
		this.receivedAmount = receivedAmount;
		this.spentAmount = spentAmount;
		this.lastPeriodicReview = lastPeriodicReview;
        this.phoneNumber = phone_number;
	}

	public int getPinNumber() {
		return pinNumber;
	}

	public void setPinNumber(final int pinNumber) {
		this.pinNumber = pinNumber;
	}

	public float getMpesaCashBalance() {
		return mpesaCashBalance;
	}

	public void setMpesaCashBalance(final float mpesaCashBalance) {
		this.mpesaCashBalance = mpesaCashBalance;
	}

    public float getPocketCashBalance() {
        return pocketCashBalance;
    }

    public void setPocketCashBalance(final float pocketCashBalance) {
        this.pocketCashBalance = pocketCashBalance;
    }

    public float getUnallocatedReceivedAmount() {
		return unallocatedReceivedAmount;
	}

	public void setUnallocatedReceivedAmount(final float unallocatedReceivedAmount) {
		this.unallocatedReceivedAmount = unallocatedReceivedAmount;
	}

	public float getUnallocatedSpentAmount() {
		return unallocatedSpentAmount;
	}

	public void setUnallocatedSpentAmount(final float unallocatedSpentAmount) {
		this.unallocatedSpentAmount = unallocatedSpentAmount;
	}

	public float getReceivedAmount() {
		return receivedAmount;
	}

	public void setReceivedAmount(final float receivedAmount) {
		this.receivedAmount = receivedAmount;
	}

	public float getSpentAmount() {
		return spentAmount;
	}

	public void setSpentAmount(final float spentAmount) {
		this.spentAmount = spentAmount;
	}

	public int getLastPeriodicReview() {
		return lastPeriodicReview;
	}

	public void setLastPeriodicReview(final int lastPeriodicReview) {
		this.lastPeriodicReview = lastPeriodicReview;
	}

    public int getSetUpComplete() {
        return setUpComplete;
    }

    public void setSetUpComplete(final int setUpComplete) {
        this.setUpComplete = setUpComplete;
    }

    public void setMpesaEnabled(final int mpesaEnabled) {
        this.mpesaEnabled = mpesaEnabled;
    }

    public int getMpesaEnabled() {
        return mpesaEnabled;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phone_number) {
        this.phoneNumber = phone_number;
    }
}
