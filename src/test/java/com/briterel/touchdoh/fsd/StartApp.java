package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): does the host's part. It launches the launcher activity that the
 * manifest names, starts each activity the app asks for in turn, and writes a PNG of each screen
 * shown to target/screens/ (screens/ of the build directory), for a new install and for a user
 * who completed setup.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppCase {

    /** A new install: the onboarding intro. */
    @Test
    public void start() throws Exception {
        screens(launch());
    }

    /** A user who completed setup: the street, with the PIN asked over it. */
    @Test
    public void startSetUp() throws Exception {
        setUpUser(100, 200, 300);
        screens(launch());
    }

    private static void screens(List<Activity> shown) throws Exception {
        for (Activity activity : shown) {
            if (activity.isFinishing()) {
                continue;
            }
            File out = new File(System.getProperty("build.dir", "target"),
                    "screens/" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                frame(activity).compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Started " + activity.getClass().getSimpleName() + ", screen: " + out);
        }
    }

    /**
     * Launches the launcher activity, then the activities each one starts, in the order started,
     * giving each 100 frames. Returns them in that order: the one shown last is on top.
     */
    static List<Activity> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> intents = new ArrayList<>();
        intents.add(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        List<Activity> shown = new ArrayList<>();
        while (!intents.isEmpty()) {
            Intent intent = intents.remove(0);
            Activity activity = Screens.start(intent);
            shown.add(activity);
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                frame(activity);
            }
            // The shadow hands out the activity started last first.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                intents.add(0, next);
            }
        }
        return shown;
    }

    /**
     * One frame of the host: lets background work go on, runs 50 ms of the main thread, then draws
     * the window (views such as the street load their images when drawn).
     */
    static Bitmap frame(Activity activity) throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
