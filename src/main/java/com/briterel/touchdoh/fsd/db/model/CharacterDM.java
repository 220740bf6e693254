/*
 * Holds one character's values: name, two nicknames, description, gender code, active flag,
 * balance and a new-diary-entry flag. Each string constant names one of these values. Every setter
 * stores its argument without any check.
 */
package com.briterel.touchdoh.fsd.db.model;

/**
 * A character with its name, description, nicknames, gender, active state and balance.
 */
public class CharacterDM extends ModelDM {
	
    /**
     * Gender codes kept in the int gender field; setGender accepts any int, not just these two.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

	/**
	 * One key per field, each spelled the same as the field it names.
	 */
	public static final String NAME = "name";
    public static final String MALE_NICKNAME = "maleNickname";
    public static final String FEMALE_NICKNAME = "femaleNickname";
	public static final String DESCRIPTION = "description";
    public static final String GENDER = "gender";
	public static final String ACTIVE = "active";
	public static final String BALANCE = "balance";
	public static final String NEW_DIARY_ENTRY = "newDiaryEntry";
	
	private String name;
	private String maleNickname;
    private String femaleNickname;
	private String description;
    private int gender;
    private boolean active;
	private float balance;
	private boolean newDiaryEntry;
	
	/**
	 * Dummy argument-less constructor required for use by DAO class
	 */
	public CharacterDM() {
	}
	
	/**
	 * Sets both nicknames to empty strings rather than null and leaves newDiaryEntry false; the
	 * no-argument constructor leaves both nicknames null.
	 */
	public CharacterDM(final String name, final String description, final int gender, final boolean active, final float balance) {
		this.name = name;
		this.description = description;
		this.gender = gender;
		this.active = active;
		this.balance = balance;
		
        this.maleNickname = "";
		this.femaleNickname = "";
    }

    public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getMaleNickname() {
        return maleNickname;
    }

    public void setMaleNickname(final String shortNameM) {
        this.maleNickname = shortNameM;
    }

    public String getFemaleNickname() {
        return femaleNickname;
    }

    public void setFemaleNickname(final String shortNameF) {
        this.femaleNickname = shortNameF;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(final int gender) {
        this.gender = gender;
    }

    public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		this.active = active;
	}

	public float getBalance() {
		return balance;
	}

	public void setBalance(final float balance) {
		this.balance = balance;
	}

	/**
	 * No constructor takes this flag, so it is false until setNewDiaryEntry is called.
	 */
	public boolean isNewDiaryEntry() {
		return newDiaryEntry;
	}

	public void setNewDiaryEntry(final boolean newDiaryEntry) {
		this.newDiaryEntry = newDiaryEntry;
	}
	
}
