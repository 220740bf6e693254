/*
 * Checks two helpers against real resources: AnimationsHelper building a character's animation
 * from the raw JSON, and BeanUtils turning a model's properties into a name-to-value map.
 */
package com.briterel.touchdoh.fsd;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.briterel.touchdoh.fsd.animations.AnimationsHelper;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.utils.BeanUtils;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class HelpersTest extends AppCase {

    @Test
    public void animationsHelperGivesTheCharactersAnimationFromTheRawJson() {
        AnimationDrawable idle = AnimationsHelper.getInstance().getCharacterAnimation("Tithe", "idle");
        // The Tithe idle animation is expected to be a single looping frame of 100 ms whose bitmap
        // is 32 pixels wide.
        assertEquals(1, idle.getNumberOfFrames());
        assertEquals(100, idle.getDuration(0));
        assertFalse(idle.isOneShot());
        assertEquals(32, ((BitmapDrawable) idle.getFrame(0)).getBitmap().getWidth());
    }

    @Test
    public void beanUtilsTurnsAModelIntoAMap() {
        Map<String, Object> map = BeanUtils.asMap(new PeriodicReviewDM(3, 100, 200, 1.5f, 2f, 0, 0.5f, 2, "Bills"));
        assertEquals(3, map.get("characterId"));
        // Values come back boxed, so openingBalance is read through Number rather than a fixed
        // wrapper type.
        assertEquals(1.5, ((Number) map.get("openingBalance")).doubleValue(), 0);
        assertEquals("Bills", map.get("comment"));
        // The map also lists id, here 0, besides the properties passed to the constructor.
        assertEquals(0, map.get("id"));
    }
}
