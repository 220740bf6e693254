/*
 * Robolectric tests of the settings screens: the audio switch and the music choice saved to the
 * settings row and reflected in media playback, the jokes list, and the log list. Before each
 * test, the bundled track is registered with the shadow media player, and every player the app
 * creates is recorded in order so that player() returns the newest one. settings() seeds the
 * single SettingsDM row, and storedSettings() reads it back after each action.
 */
package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.briterel.touchdoh.fsd.db.dao.impl.MchongoanoDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.SettingsDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static com.briterel.touchdoh.fsd.Screens.click;
import static com.briterel.touchdoh.fsd.Screens.next;
import static com.briterel.touchdoh.fsd.Screens.nextIntent;
import static com.briterel.touchdoh.fsd.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppCase {

    /** Every player the app creates, newest last. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void hostPlaysTheTrack() {
        // ShadowMediaPlayer can only prepare data sources registered through addMediaInfo, so this
        // resource URI must be the one the app plays.
        String track = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.bg_sound;
        // The MediaInfo is 60000 ms long with a preparation delay of 0, so prepare completes at
        // once and playback can be asserted right after a click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players are appended in creation order, which lets the size check and player() see a
        // replacement player after a release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The balances 100 and 250 add up to the 350 KSH that both screens are expected to show.
        setUpUser(100, 250);
    }

    @Test
    public void audioSwitchIsSavedWithTheMusicChosenMeanwhileAndReleasesOrStartsIt() {
        // Audio is on with music 0, the value that item 0 of the music list also stores, so no
        // player exists yet.
        settings(true, 0);
        MainActivity street = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The street's settings button is clicked, and nextIntent takes the intent it started, so
        // SettingsActivity is built exactly as the app launches it.
        street.findViewById(R.id.settingsButton).performClick();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, nextIntent(street)).setup();
        assertEquals("350 KSH", text(settings.get(), R.id.balanceTV));
        assertTrue(players.isEmpty());

        click(settings.get(), R.string.music);
        // Settings is paused while the music screen covers it and resumed after Back, following
        // the real lifecycle. The 0.1 volume is expected only once settings is back on top.
        settings.pause();
        Activity music = next(settings.get());
        // Item 1 of the list stores R.raw.bg_sound, as the next test asserts.
        shadowOf((ListView) music.findViewById(R.id.musicListView)).performItemClick(1);
        click(music, R.string.back);
        settings.resume();
        assertTrue(music.isFinishing());
        assertTrue(player().isPlaying());
        assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0);

        // Switching off saves audioOn false but keeps the music chosen on the music screen. The
        // player is released, so its shadow state is END.
        click(settings.get(), R.id.switchBt);
        assertFalse(storedSettings().isAudioOn());
        assertEquals(R.raw.bg_sound, storedSettings().getBgMusic());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());

        // Switching back on cannot reuse the released player. A second one is created, which is
        // why two players are counted and player() now returns the new one.
        click(settings.get(), R.id.switchBt);
        assertTrue(storedSettings().isAudioOn());
        assertEquals(R.raw.bg_sound, storedSettings().getBgMusic());
        assertEquals(2, players.size());
        assertTrue(player().isPlaying());
        assertEquals(0.1f, shadowOf(player()).getLeftVolume(), 0);
    }

    @Test
    public void musicChoiceIsSavedAndPlayedUntilTheScreenPauses() {
        settings(true, 0);
        // Here settings is started directly, without the street.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.string.music);
        ActivityController<ChooseMusicActivity> music =
                Robolectric.buildActivity(ChooseMusicActivity.class, nextIntent(settings)).setup();
        assertTrue(players.isEmpty());

        // Choosing an item saves it at once and plays it at full volume 1, unlike the 0.1 volume
        // used on the settings screen.
        shadowOf((ListView) music.get().findViewById(R.id.musicListView)).performItemClick(1);
        assertEquals(R.raw.bg_sound, storedSettings().getBgMusic());
        assertTrue(player().isPlaying());
        assertEquals(1f, shadowOf(player()).getLeftVolume(), 0);
        // Pausing the music screen stops playback.
        music.pause();
        assertFalse(player().isPlaying());

        music.resume();
        // Item 0 stores 0 and releases the current player instead of playing anything.
        shadowOf((ListView) music.get().findViewById(R.id.musicListView)).performItemClick(0);
        assertEquals(0, storedSettings().getBgMusic());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player()).getState());
    }

    @Test
    public void jokesAreListedWithTheLockedOnesCutShort() {
        settings(true, 0);
        // Two jokes are stored. Only the one created with true is expected to be cut short and
        // dimmed.
        new MchongoanoDMDAOImpl().create(new MchongoanoDM("one two three four", false));
        new MchongoanoDMDAOImpl().create(new MchongoanoDM("five six seven eight", true));
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // click returns the settings activity, and next gives the jokes screen that it started.
        Activity jokes = next(click(settings, R.string.jokes));
        ListView list = (ListView) jokes.findViewById(R.id.mchongoanoListView);
        // getView with a null convertView makes the adapter inflate a fresh row for each position.
        assertEquals("one two three four", text(list.getAdapter().getView(0, null, list), R.id.mchongoanoTV));
        // "five six seven eight" is cut to its first two words plus "...", giving "five six...".
        assertEquals("five six...", text(list.getAdapter().getView(1, null, list), R.id.mchongoanoTV));
        assertEquals(0.6f, list.getAdapter().getView(1, null, list).getAlpha(), 0);
        assertEquals("350 KSH", text(jokes, R.id.balanceTV));
    }

    @Test
    public void logRowsAreShownAsReadableLines() {
        settings(true, 0);
        Context context = RuntimeEnvironment.getApplication();
        // The boot broadcast is limited to the app's package. Idling the main looper runs the
        // receiver, which is expected to write a log row before the logs screen opens.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Activity logs = next(click(settings, R.string.logs));
        ListView list = (ListView) logs.findViewById(R.id.listView);
        // The first row must read as a four-digit year, two-digit month and day, a time in
        // hh:mm:ss, and then text ending with the receiver's tag and message.
        assertTrue(list.getAdapter().getItem(0).toString().matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d .*BootReceiver: BootReceiver::onReceive"));
    }

    /**
     * The settings row is created through the DAO, the same way the app's screens read it.
     */
    private static void settings(boolean audioOn, int music) {
        SettingsDM settings = new SettingsDM();
        settings.setAudioOn(audioOn);
        settings.setBgMusic(music);
        new SettingsDMDAOImpl().create(settings);
    }

    private static SettingsDM storedSettings() {
        // Only the first row is read, since each test creates exactly one through settings().
        return (SettingsDM) new SettingsDMDAOImpl().readAll().get(0);
    }

    private MediaPlayer player() {
        // The newest player; this fails with an index error if no player has been created.
        return players.get(players.size() - 1);
    }
}
