package com.briterel.touchdoh.fsd;

import com.briterel.touchdoh.fsd.db.DatabaseManager;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.network.ApiResource;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Base of the app's tests. Robolectric gives every test a fresh application and file system, but
 * the app keeps its database handle, server client and music player in static singletons: they are
 * let go after each test so the next one opens its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    @After
    public void releaseSingletons() throws Exception {
        DatabaseManager.getInstance(false).stop();
        Field instance = ApiResource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicManager.release();
    }

    /**
     * A user who completed setup with the PIN 1234, and the seven characters as onboarding seeds
     * them, of which the first balances.length are active with those balances.
     */
    static UserDM setUpUser(float... balances) {
        UserDM user = new UserDM(1234, 0, 0, 0, 0, 0, 0, (int) (System.currentTimeMillis() / 1000), "0712345678");
        user.setSetUpComplete(1);
        user.setMpesaEnabled(1);
        new UserDMDAOImpl().create(user);
        for (int i = 0; i < AppUtils.CHARACTERS.length; i++) {
            String name = AppUtils.CHARACTERS[i];
            CharacterDM character = new CharacterDM(name, AppUtils.getCharacterAbout(name), i % 2 == 0 ? 1 : 0,
                    i < balances.length, i < balances.length ? balances[i] : 0);
            character.setMaleNickname("Mr " + name);
            character.setFemaleNickname("Ms " + name);
            new CharacterDMDAOImpl().create(character);
        }
        return user;
    }
}
