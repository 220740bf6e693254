/*
 * Holds one MPESA record: an int transaction type, a float amount and the message text, with
 * TX_TYPE, TX_AMOUNT and MESSAGE as the keys.
 */
package com.briterel.touchdoh.fsd.db.model;

public class MpesaDM extends ModelDM {
	public static final String TX_TYPE = "tx_type";
	public static final String TX_AMOUNT = "tx_amount";
	public static final String MESSAGE = "message";
	private int tx_type;
	private float tx_amount;
	private String message;
	
	/**
	 * Dummy argument-less constructor required for use by DAO class
	 */
	public MpesaDM() {
	}
	
	/**
	 * amount fills tx_amount and mp_msg fills message; this class defines no type codes, so any
	 * int is stored as tx_type.
	 */
	public MpesaDM(final int tx_type, final float amount, final String mp_msg) {
		this.tx_type = tx_type;
		this.tx_amount = amount;
		this.message = mp_msg;
	}

	public int getTx_type() {
		return tx_type;
	}

	public void setTx_type(final int tx_type) {
		this.tx_type = tx_type;
	}

	public float getTx_amount() {
		return tx_amount;
	}

	public void setTx_amount(final float tx_amount) {
		this.tx_amount = tx_amount;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}
	
}
