package com.briterel.touchdoh.fsd.animations;

/**
 * One animation of character_anim.json: the mipmap spritesheet, the sheet columns to play
 * (frames) with their durations in ms, the frame size and whether it loops.
 */
public class CharacterAnimation {
    private String name;
    private String spritesheet;
    private int[] frames;
    private int[] frames_duration;
    private int frame_width;
    private int frame_height;
    private boolean loop;

    public String getName() {
        return name;
    }

    public String getSpritesheet() {
        return spritesheet;
    }

    public int[] getFrames() {
        return frames;
    }

    public int[] getFrames_duration() {
        return frames_duration;
    }

    public int getFrame_width() {
        return frame_width;
    }

    public int getFrame_height() {
        return frame_height;
    }

    public boolean isLoop() {
        return loop;
    }
}
