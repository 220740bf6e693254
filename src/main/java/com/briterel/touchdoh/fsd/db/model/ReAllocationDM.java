/*
 * Holds one transfer record: the ids of the source and target characters and the float amount,
 * with one key per field.
 */
package com.briterel.touchdoh.fsd.db.model;

/**
 * A re-allocation of an amount from one character to another.
 */
public class ReAllocationDM extends ModelDM {
	
    public static final String FROM_CHARACTER_ID = "fromCharacterId";
	public static final String TO_CHARACTER_ID = "toCharacterId";
	public static final String AMOUNT = "amount";
	
	private int fromCharacterId;
	private int toCharacterId;
	private float amount;
	
	/**
	 * Dummy argument-less constructor required for use by DAO class
	 */
	public ReAllocationDM() {
	}
	
	/**
	 * Stores both ids and the amount as given, with no checks on their values; the no-argument
	 * constructor leaves both ids and the amount at 0.
	 */
	public ReAllocationDM(final int fromCharacterId, final int toCharacterId, final float amount) {
		this.fromCharacterId = fromCharacterId;
		this.toCharacterId = toCharacterId;
		this.amount = amount;
	}

	public int getFromCharacterId() {
		return fromCharacterId;
	}

	public void setFromCharacterId(final int fromCharacterId) {
		this.fromCharacterId = fromCharacterId;
	}

	public int getToCharacterId() {
		return toCharacterId;
	}

	public void setToCharacterId(final int toCharacterId) {
		this.toCharacterId = toCharacterId;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(final float amount) {
		this.amount = amount;
	}
	
}
