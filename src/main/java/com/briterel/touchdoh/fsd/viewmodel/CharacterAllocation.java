package com.briterel.touchdoh.fsd.viewmodel;

import android.graphics.Bitmap;

/**
 * A character's share of a transaction: name is the prefixed "Mr X"/"Ms X" form, allocation the
 * amount moved to or from it and total its balance.
 */
public class CharacterAllocation {
    private String name;
    private String nickname;
    private Bitmap photo;
    private float allocation;
    private float total;
    private boolean active;

    public CharacterAllocation(String name, String nickname, Bitmap photo, float allocation, float total) {
        this.name = name;
        this.nickname = nickname;
        this.photo = photo;
        this.allocation = allocation;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public float getAllocation() {
        return allocation;
    }

    public void setAllocation(float allocation) {
        this.allocation = allocation;
    }

    public float getTotal() {
        return total;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
