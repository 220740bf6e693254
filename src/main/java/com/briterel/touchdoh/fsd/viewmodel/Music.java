/*
 * Holds one entry of the music choice list: the title and artist to show, the track to play,
 * whether it is the current choice and whether it is still locked.
 */
package com.briterel.touchdoh.fsd.viewmodel;

/**
 * A background music choice. file is the track's raw resource id, 0 for no music.
 */
public class Music {
    private String title;
    private String artist;
    private int file;
    private boolean selected;
    private boolean locked;

    public Music(String title, String artist, int file, boolean selected, boolean locked) {
        this.title = title;
        this.artist = artist;
        this.file = file;
        this.selected = selected;
        this.locked = locked;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public int getFile() {
        return file;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only selected can change after construction; every other field is fixed by the constructor.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }
}
