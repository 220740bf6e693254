/*
 * Holds one mchongoano text and whether it is locked, with MCHONGOANO and LOCKED as the matching
 * keys; the no-argument constructor leaves the text null and locked false.
 */
package com.briterel.touchdoh.fsd.db.model;

public class MchongoanoDM extends ModelDM {
	
	public static final String MCHONGOANO = "mchongoano";
	public static final String LOCKED = "locked";
	
	private String mchongoano;
	private boolean locked;
	
	/**
	 * Dummy argument-less constructor required for use by DAO class
	 */
	public MchongoanoDM() {
	}
	
	public MchongoanoDM(final String mchongoano, final boolean locked) {
		this.mchongoano = mchongoano;
		this.locked = locked;
	}

	public String getMchongoano() {
		return mchongoano;
	}

	public void setMchongoano(final String mchongoano) {
		this.mchongoano = mchongoano;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(final boolean locked) {
		this.locked = locked;
	}
	
}
