package com.briterel.touchdoh.fsd;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.briterel.touchdoh.fsd.db.model.CharacterDM;

/**
 * A character standing on the street. x and y are the source-pixel top-left corner of its frame on
 * the streetscape; the bitmap holds frameCount frames side by side, of which currentFrame is drawn.
 * Nothing advances the frames yet, so frameDuration (ms) is not kept.
 */
public class Sprite {

    private int id;
    private String name, nickname, about;
    private int gender;
    private int x, y;
    private Bitmap profBitmap, bitmap;
    private int frameWidth, frameHeight;
    private int frameCount, currentFrame;
    private boolean selected, diaryNotification;
    private float amount;

    public Sprite(int id, String name, String nickname, int gender, String about, int x, int y,
                  Bitmap profBitmap, Bitmap bitmap, int frameWidth, int frameHeight,
                  int frameCount, int currentFrame, int frameDuration) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
        this.gender = gender;
        this.about = about;
        this.x = x;
        this.y = y;
        this.profBitmap = profBitmap;
        this.bitmap = bitmap;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount = frameCount;
        this.currentFrame = currentFrame;
    }

    public int getId() {
        return id;
    }

    /**
     * The name as the UI and resource lookups use it: "Mr " or "Ms " (by gender) before the stored
     * name. Readers call substring(3) to get the stored name back.
     */
    public String getName() {
        return (gender == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAbout() {
        return about;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Bitmap getProfBitmap() {
        return profBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /**
     * The part of the bitmap that holds the current frame.
     */
    public Rect getCurrentFrame() {
        int w = bitmap.getWidth() / frameCount;
        return new Rect(currentFrame * w, 0, (currentFrame + 1) * w, bitmap.getHeight());
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDiaryNotification() {
        return diaryNotification;
    }

    public void setDiaryNotification(boolean diaryNotification) {
        this.diaryNotification = diaryNotification;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
