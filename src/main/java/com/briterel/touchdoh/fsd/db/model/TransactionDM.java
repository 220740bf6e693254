/*
 * Holds one money movement for a character: an int type code, the amount, the balance after it, a
 * note, an image string and a server id. The type codes and key constants describe the values
 * callers store, and the class itself applies no rules to them.
 */
package com.briterel.touchdoh.fsd.db.model;

/**
 * A transaction of a character: its type, amount, resulting balance and the user's note and image.
 */
public class TransactionDM extends ModelDM {
	
    /**
     * Type codes stored in transactionType; setTransactionType accepts any int, so a value outside
     * 0 to 2 is kept as given.
     */
    public static final int TRANSACTION_TYPE_SPEND = 0;
    public static final int TRANSACTION_TYPE_RECEIVE = 1;
    public static final int TRANSACTION_TYPE_REALLOCATE = 2;

    public static final String SERVER_ID = "serverId";
    public static final String CHARACTER_ID = "characterId";
    /**
     * The constant is named TRANSATION_TYPE while its value is "transactionType"; code must refer
     * to it by the constant name exactly as written.
     */
    public static final String TRANSATION_TYPE = "transactionType";
    public static final String AMOUNT = "amount";
    public static final String BALANCE = "balance";
    public static final String USER_NOTE = "userNote";
    /**
     * userImage is held as a String, not as image bytes.
     */
    public static final String USER_IMAGE = "userImage";
	
	private int serverId;
	private int characterId;
	private int transactionType;
    private float amount;
    private float balance;
    private String userNote;
    private String userImage;
	
	
	/**
	 * Dummy argument-less constructor required for use by DAO class
	 */
	public TransactionDM() {
	}
	
	/**
	 * Sets every field except serverId, which stays 0 until setServerId is called.
	 */
	public TransactionDM(final int characterId, final int transactionType, final float amount, final float balance,
                         final String userNote, final String userImage) {
		this.characterId = characterId;
		this.transactionType = transactionType;
        this.amount = amount;
		this.balance = balance;
        this.userNote = userNote;
        this.userImage = userImage;
	}

    public int getCharacterId() {
        return characterId;
    }

    public void setCharacterId(final int characterId) {
        this.characterId = characterId;
    }

    public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(final int transactionType) {
		this.transactionType = transactionType;
	}

    public float getAmount() {
        return amount;
    }

    public void setAmount(final float amount) {
        this.amount = amount;
    }

    public float getBalance() {
		return balance;
	}

	public void setBalance(final float balance) {
		this.balance = balance;
	}

    public String getUserNote() {
        return userNote;
    }

    public void setUserNote(final String userNote) {
        this.userNote = userNote;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(final String userImage) {
        this.userImage = userImage;
    }

    public int getServerId() {
		return serverId;
	}

	public void setServerId(final int serverId) {
		this.serverId = serverId;
	}
	
}
