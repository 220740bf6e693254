package com.briterel.touchdoh.fsd.animations;

/**
 * One character of character_anim.json with its named animations.
 */
public class Character {
    private String name;
    private CharacterAnimation[] animations;

    public String getName() {
        return name;
    }

    public CharacterAnimation[] getAnimations() {
        return animations;
    }
}
