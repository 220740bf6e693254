package com.briterel.touchdoh.fsd.animations;

/**
 * Root of res/raw/character_anim.json, filled by Gson: {"characters": [...]}.
 */
public class CharacterList {
    private Character[] characters;

    public Character[] getCharacters() {
        return characters;
    }
}
