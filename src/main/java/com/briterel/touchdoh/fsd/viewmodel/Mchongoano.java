package com.briterel.touchdoh.fsd.viewmodel;

/**
 * A joke as listed; locked ones are not yet unlocked by a reward.
 */
public class Mchongoano {
    private String text;
    private boolean locked;

    public Mchongoano(String text, boolean locked) {
        this.text = text;
        this.locked = locked;
    }

    public String getText() {
        return text;
    }

    public boolean isLocked() {
        return locked;
    }
}
