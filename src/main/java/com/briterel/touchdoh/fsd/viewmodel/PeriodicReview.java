/*
 * A mutable holder for one person's review entry: ids, names, a transaction type, single and
 * period amounts, a reviewed flag and an animate flag, each read and written through plain getters
 * and setters with no checks.
 */
package com.briterel.touchdoh.fsd.viewmodel;

public class PeriodicReview {
    /**
     * Intended values for transactionType; neither the constructor nor setTransactionType checks a
     * value against these two.
     */
    public static final int TX_TYPE_SPEND = 0;
    public static final int TX_TYPE_RECEIVE = 1;
    private int characterId;
    private int profileImageRes;
    private String name;
    private String nickname;
    private int transactionType;
    /**
     * Amounts are floats, so sums built from them can carry binary rounding, for example 0.1f +
     * 0.2f does not equal 0.3f exactly.
     */
    private float spentAmount;
    private float recievedAmount;
    private float periodTotalSpend;
    private float periodTotalReceive;
    private boolean reviewed;
    private int moodIconRes;

    /**
     * Starts true and is not set by either constructor, so every new instance animates until
     * setAnimate(false) is called.
     */
    private boolean animate = true;
    /**
     * Leaves the ints and floats at 0, the strings null and reviewed false, so callers must fill
     * fields through the setters before reading names.
     */
    public PeriodicReview(){

    }

    /**
     * Stores each argument as given, with txType going into transactionType; animate keeps its
     * default of true.
     */
    public PeriodicReview(int characterId, int profileImageRes, String name, String nickname, int txType, float spentAmount, float recievedAmount, float periodTotalSpend, float periodTotalReceive, boolean reviewed, int moodIconRes) {
        this.characterId = characterId;
        this.profileImageRes = profileImageRes;
        this.name = name;
        this.nickname = nickname;
        this.transactionType = txType;
        this.spentAmount = spentAmount;
        this.recievedAmount = recievedAmount;
        this.periodTotalSpend = periodTotalSpend;
        this.periodTotalReceive = periodTotalReceive;
        this.reviewed = reviewed;
        this.moodIconRes = moodIconRes;
    }

    public int getCharacterId() {
        return characterId;
    }

    public void setCharacterId(int characterId) {
        this.characterId = characterId;
    }

    public int getProfileImageRes() {
        return profileImageRes;
    }

    public void setProfileImageRes(int profileImageRes) {
        this.profileImageRes = profileImageRes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public float getSpentAmount() {
        return spentAmount;
    }

    public void setSpentAmount(float spentAmount) {
        this.spentAmount = spentAmount;
    }

    public float getRecievedAmount() {
        return recievedAmount;
    }

    public void setRecievedAmount(float recievedAmount) {
        this.recievedAmount = recievedAmount;
    }

    public float getPeriodTotalSpend() {
        return periodTotalSpend;
    }

    public void setPeriodTotalSpend(float periodTotalSpend) {
        this.periodTotalSpend = periodTotalSpend;
    }

    public float getPeriodTotalReceive() {
        return periodTotalReceive;
    }

    public void setPeriodTotalReceive(float periodTotalReceive) {
        this.periodTotalReceive = periodTotalReceive;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public int getMoodIconRes() {
        return moodIconRes;
    }

    public void setMoodIconRes(int moodIconRes) {

        this.moodIconRes = moodIconRes;
    }

    /**
     * The only way to change animate after construction.
     */
    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public boolean isAnimate() {
        return animate;
    }
}
