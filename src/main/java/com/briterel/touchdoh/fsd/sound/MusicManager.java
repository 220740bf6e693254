package com.briterel.touchdoh.fsd.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.briterel.touchdoh.fsd.db.dao.impl.SettingsDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;

import java.util.List;

/**
 * Plays the background music chosen in the settings through one shared, looping player.
 */
public class MusicManager {

    private static MediaPlayer player;
    private static int playerFile;

    /**
     * Plays the stored track if audio is on; silent (player released) when audio is off, no track
     * is chosen or no settings row exists. A track already playing is not restarted. Callers
     * always pass 0 as the second argument; the track comes from the settings.
     */
    public static void start(Context context, int unused) {
        List<ModelDM> settings = new SettingsDMDAOImpl().readAll();
        SettingsDM settingsDM = settings.isEmpty() ? null : (SettingsDM) settings.get(0);
        if (settingsDM == null || !settingsDM.isAudioOn() || settingsDM.getBgMusic() == 0) {
            release();
            return;
        }
        if (player != null && playerFile != settingsDM.getBgMusic()) {
            release();
        }
        if (player == null) {
            // create returns null when the track can't be opened
            player = MediaPlayer.create(context.getApplicationContext(), settingsDM.getBgMusic());
            if (player == null) return;
            player.setLooping(true);
            playerFile = settingsDM.getBgMusic();
        }
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public static void updateVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }
}
