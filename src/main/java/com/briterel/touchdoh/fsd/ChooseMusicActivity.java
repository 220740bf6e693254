/*
 * Lets the user choose background music from two entries (no music or one bundled track), saves
 * the choice in the settings record, and makes the shared music player match it. onCreate reads
 * the first settings row and marks as selected the entry whose file id equals the stored bgMusic.
 * That entry is kept in selectedMusic so a later tap can clear it. The screen also shows the
 * summed balance of active characters. onResume restarts the music at volume 1, and onPause pauses
 * it unless continueMusic is set.
 */
package com.briterel.touchdoh.fsd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.adapter.MusicListViewAdapter;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.SettingsDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.SettingsDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.viewmodel.Music;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChooseMusicActivity extends AppCompatActivity {

    private ListView musicListView;
    private MusicListViewAdapter musicListViewAdapter;

    /**
     * The first row from the settings table; the chosen music is written back through
     * settingsDMDAO.
     */
    private SettingsDM settingsDM;
    private SettingsDMDAO settingsDMDAO;

    /**
     * The one highlighted entry, or null when the stored bgMusic matches no entry.
     */
    private Music selectedMusic;
    private boolean continueMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music);

        settingsDMDAO = new SettingsDMDAOImpl();
        // get(0) needs at least one settings row; an empty table throws here.
        settingsDM = (SettingsDM) settingsDMDAO.readAll().get(0);

        List<Music> data = new ArrayList<>();
        // File id 0 is the no-music entry: it is selected when the stored bgMusic is 0, and a tap
        // on it releases the player.
        Music noMusic = new Music("NO MUSIC", "", 0, settingsDM.getBgMusic() == 0, false);
        if (noMusic.isSelected()) selectedMusic = noMusic;
        data.add(noMusic);

        // The resource id is both the stored setting and the equality test, so the saved value
        // must equal R.raw.bg_sound for this row to come up selected.
        Music music = new Music("BIDII YANGU", "JUACALI FT. FLEXX", R.raw.bg_sound, R.raw.bg_sound == settingsDM.getBgMusic(), false);
        if (music.isSelected()) selectedMusic = music;
        data.add(music);

        musicListViewAdapter = new MusicListViewAdapter(this, R.layout.music_list_view_item, data);
        musicListView = findViewById(R.id.musicListView);
        musicListView.setAdapter(musicListViewAdapter);

        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Music music = (Music) adapterView.getItemAtPosition(position);
                // Taps on locked entries change nothing: no selection, no saving, no playback
                // change.
                if (!music.isLocked()) {

                    // The old entry is cleared first so only one row stays highlighted; the null
                    // check covers a stored value that matched neither entry.
                    if (selectedMusic != null) {
                        selectedMusic.setSelected(false);
                    }

                    music.setSelected(true);
                    selectedMusic = music;
                    // Redraws the rows so the highlight moves to the tapped entry.
                    musicListViewAdapter.notifyDataSetChanged();

                    settingsDM.setBgMusic(music.getFile());
                    // The choice is saved before playback changes, so it holds on later screens
                    // even if starting the player fails.
                    settingsDMDAO.update(settingsDM);

                    // File 0 frees the player. Any other file starts the player and sets its
                    // volume to 1.
                    if (music.getFile() == 0) {
                        MusicManager.release();
                    } else {
                        MusicManager.start(ChooseMusicActivity.this, 0);
                        MusicManager.updateVolume(1);
                    }
                }
            }
        });

        setPlayerBalance();
    }

    /**
     * Adds up the balances of characters whose active field is 1, then shows the total with
     * grouping and no decimals. For example, 1500.4 + 250 = 1750.4 is shown as "1,750 KSH".
     */
    public void setPlayerBalance() {
        float balance = 0f;
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        List<ModelDM> characterDMs = characterDMDAO.readField("active", 1);
        for (ModelDM characterDM : characterDMs) {
            CharacterDM c = (CharacterDM) characterDM;
            balance += c.getBalance();
        }

        DecimalFormat amountFormat = new DecimalFormat("#,###,###");
        TextView balanceTV = findViewById(R.id.balanceTV);
        balanceTV.setText(amountFormat.format(balance) + " KSH");
    }

    public void goBack(View v) {
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music keeps playing across the pause only when continueMusic is true.
        if (!continueMusic) MusicManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset on every resume, so each later pause stops the music unless something
        // sets it again.
        continueMusic = false;
        MusicManager.start(this, 0);
        MusicManager.updateVolume(1);
    }

}
