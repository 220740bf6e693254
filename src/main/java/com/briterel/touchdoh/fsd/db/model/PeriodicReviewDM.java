/*
 * Holds one review of a character over a period: the character id, start and end dates as ints,
 * opening and closing balances, amounts spent and received, a mood code and a comment. The string
 * constants name the nine stored values. getMoodName turns a mood code into a display word.
 */
package com.briterel.touchdoh.fsd.db.model;

public class PeriodicReviewDM extends ModelDM {

    /**
     * Mood codes start at 1, so the default 0 left by the no-argument constructor matches none of
     * them.
     */
    public static final int OK_MOOD = 1;
    public static final int HAPPY_MOOD = 2;
    public static final int SAD_MOOD = 3;

    public static final String CHARACTER_ID = "characterId";
    public static final String PERIOD_START_DATE = "periodStartDate";
    public static final String PERIOD_END_DATE = "periodEndDate";
    public static final String OPENING_BALANCE = "openingBalance";
    public static final String CLOSING_BALANCE = "closingBalance";
    public static final String AMOUNT_SPENT = "amountSpent";
    public static final String AMOUNT_RECEIVED = "amountReceived";
    public static final String MOOD = "mood";
    public static final String COMMENT = "comment";

    private int characterId;
    /**
     * Both period dates are held as ints; their encoding is set by whatever code fills them.
     */
    private int periodStartDate;
    private int periodEndDate;
    private float openingBalance;
    private float closingBalance;
    private float amountSpent;
    private float amountReceived;
    private int mood;
    private String comment;


    public PeriodicReviewDM() {
    }

    /**
     * Stores the nine values in the same order as the key constants. Nothing is computed here, so
     * the closing balance is not derived from the opening balance and the two amounts.
     */
    public PeriodicReviewDM(final int characterId, final int periodStartDate,     final int periodEndDate,
                            final float openingBalance,    final float closingBalance,
                            final float amountSpent,       final float amountReceived,
                            final int mood,                final String comment) {
        this.characterId = characterId;
        this.periodStartDate = periodStartDate;
        this.periodEndDate   = periodEndDate;
        this.openingBalance  = openingBalance;
        this.closingBalance  = closingBalance;
        this.amountSpent     = amountSpent;
        this.amountReceived  = amountReceived;
        this.mood            = mood;
        this.comment         = comment;
    }

    public int getCharacterId() {
        return characterId;
    }

    public void setCharacterId(int characterId) {
        this.characterId = characterId;
    }

    public int getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(int periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public int getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(int periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public float getOpeningBalance() {
        return openingBalance;
    }

    public void setOpeningBalance(float openingBalance) {
        this.openingBalance = openingBalance;
    }

    public float getClosingBalance() {
        return closingBalance;
    }

    public void setClosingBalance(float closingBalance) {
        this.closingBalance = closingBalance;
    }

    public float getAmountSpent() {
        return amountSpent;
    }

    public void setAmountSpent(float amountSpent) {
        this.amountSpent = amountSpent;
    }

    public float getAmountReceived() {
        return amountReceived;
    }

    public void setAmountReceived(float amountReceived) {
        this.amountReceived = amountReceived;
    }

    public int getMood() {
        return mood;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the word for a known code and null for any other: getMoodName(2) gives "Happy",
     * while getMoodName(0) or getMoodName(4) gives null, so callers must handle null.
     */
    public static String getMoodName(final int mood) {
        String moodName = null;
        // Each case ends in break, so only one name is assigned. With no default branch, moodName
        // stays null for unknown codes.
        switch (mood) {
            case OK_MOOD:
                moodName = "Ok";
                break;
            case HAPPY_MOOD:
                moodName = "Happy";
                break;
            case SAD_MOOD:
                moodName = "Sad";
                break;
        }
        return moodName;
    }

}
