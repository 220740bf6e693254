/*
 * Singleton that reads the character_anim JSON resource with Gson and turns each character's
 * animations into AnimationDrawables by cutting frames from spritesheet mipmaps. The drawables are
 * kept in a nested map from character name to animation name. Everything is decoded once, when the
 * class is initialised, so Application.getInstance() must already be usable by then. Every caller
 * receives the same drawable instances.
 */
package com.briterel.touchdoh.fsd.animations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class AnimationsHelper {

    /**
     * Created during class initialisation, so all JSON parsing and bitmap decoding happens on the
     * thread that first touches the class.
     */
    private static final AnimationsHelper sInstance = new AnimationsHelper();

    /**
     * Keyed by character name, then by animation name; a repeated name in the JSON replaces the
     * earlier entry.
     */
    private Map<String, Map<String, AnimationDrawable>> characterAnimationDrawables = new HashMap<>();

    private AnimationsHelper() {

        Context context = Application.getInstance().getApplicationContext();
        Resources resources = context.getResources();

        InputStream raw = resources.openRawResource(R.raw.character_anim);
        Reader rd = new BufferedReader(new InputStreamReader(raw));
        Gson gson = new GsonBuilder().create();



        for (Character c : gson.fromJson(rd, CharacterList.class).getCharacters()){
            String characterName = c.getName();
            Map<String, AnimationDrawable> animationDrawables = new HashMap<>();
            for (CharacterAnimation characterAnimation : c.getAnimations()){
                String animationName = characterAnimation.getName();
                int [] frames = characterAnimation.getFrames();
                int [] frames_duration = characterAnimation.getFrames_duration();
                int frameW = characterAnimation.getFrame_width();
                int frameH = characterAnimation.getFrame_height();
                // The spritesheet name from the JSON is looked up as a mipmap in this app's
                // package.
                int resourceId = resources.getIdentifier(characterAnimation.getSpritesheet(), "mipmap", context.getPackageName());
                Bitmap spritesheetBmp = BitmapFactory.decodeResource(resources, resourceId);
                // The sheet is scaled without filtering to frame width times frame count, by frame
                // height, so each column is exactly one frame. For example, 4 frames of 64×80 give
                // a 256×80 sheet.
                spritesheetBmp = Bitmap.createScaledBitmap(spritesheetBmp, frameW * characterAnimation.getFrames().length, frameH, false);
                AnimationDrawable drawable = new AnimationDrawable();
                drawable.setOneShot(!characterAnimation.isLoop());
                // Cut each frame out of the horizontal spritesheet
                for (int i=0; i<frames.length; i++){
                    // frames[i] is a column index, and durations are paired with frames by index.
                    // Column 2 with width 64 starts at x = 128. A column at or past the frame
                    // count falls outside the scaled sheet, and createBitmap throws.
                    int col = frames[i];
                    int duration = frames_duration[i];
                    Bitmap frameBmp = Bitmap.createBitmap(spritesheetBmp, col * frameW, 0, frameW, frameH);
                    drawable.addFrame(new BitmapDrawable(resources, frameBmp), duration);
                }
                animationDrawables.put(animationName, drawable);
            }
            characterAnimationDrawables.put(characterName, animationDrawables);
        }
        try {
            rd.close();
        } catch (IOException e) {
            // nothing is left to read
        }
    }

    public static final AnimationsHelper getInstance(){ return sInstance; }

    /**
     * An unknown character name throws NullPointerException at the second get; an unknown
     * animation name returns null.
     */
    public AnimationDrawable getCharacterAnimation(String characterName, String animationName){
        return this.characterAnimationDrawables.get(characterName).get(animationName);
    }


}
