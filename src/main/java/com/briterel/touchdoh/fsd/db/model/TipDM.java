package com.briterel.touchdoh.fsd.db.model;

/**
 * Marks a one-time tip as shown; activity holds the name of the screen that showed it.
 */
public class TipDM extends ModelDM {

    private String activity;

    /**
     * Dummy argument-less constructor required for use by DAO class
     */
    public TipDM() {
    }

    public TipDM(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }
}
