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
import org.robolectric.RuntimeEnvironment;

import com.nineoldandroids.animation.ValueAnimator;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/**
 * Base of the app's tests. Robolectric gives every test a fresh application and file system, but
 * the app keeps its database handle, server client, music player and nineoldandroids' running
 * animations in static singletons: they are let go after each test (once the server client has
 * sent what it was given) so the next one opens its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    /** What the server stand-in printed while it ran: a line per request it stored. */
    final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private HttpServer server;
    private PrintStream console;

    @After
    public void releaseSingletons() throws Exception {
        awaitSync();
        if (server != null) {
            server.stop(0);
            System.setOut(console);
        }
        DatabaseManager.getInstance(false).stop();
        apiResourceInstance().set(null, null);
        MusicManager.release();
        ValueAnimator.clearAllAnimations();
    }

    /** Starts the server stand-in at the address of R.string.api_base_url for this test. */
    void startServer() throws IOException {
        console = System.out;
        System.setOut(new PrintStream(serverLog, true));
        server = ApiServer.start(URI.create(RuntimeEnvironment.getApplication()
                .getString(R.string.api_base_url)).getPort());
    }

    /** Waits until ApiResource's background thread has sent everything queued so far. */
    static void awaitSync() throws Exception {
        Object api = apiResourceInstance().get(null);
        if (api != null) {
            Field executor = ApiResource.class.getDeclaredField("executor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(api)).submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
        }
    }

    private static Field apiResourceInstance() throws NoSuchFieldException {
        Field instance = ApiResource.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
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
