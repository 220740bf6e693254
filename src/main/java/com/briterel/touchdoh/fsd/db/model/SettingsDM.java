/*
 * Holds the background music choice as an int and whether audio is on, keyed by BG_MUSIC and
 * AUDIO_ON; with no constructor declared, a new instance starts at 0 and false.
 */
package com.briterel.touchdoh.fsd.db.model;

public class SettingsDM extends ModelDM {

    public static final String BG_MUSIC = "bgMusic";
    public static final String AUDIO_ON = "audioOn";

    private int bgMusic;
    private boolean audioOn;

    public boolean isAudioOn() {
        return audioOn;
    }

    public void setAudioOn(final boolean audioOn) {
        this.audioOn = audioOn;
    }

    public int getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(final int bgMusic) {
        this.bgMusic = bgMusic;
    }
}
