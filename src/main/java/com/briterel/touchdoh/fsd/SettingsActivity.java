/*
 * Edits app settings and shows the total balance. It loads the first settings record and binds the
 * audio switch to it. Each switch change recolours the on/off labels, writes the audio flag back,
 * and releases or starts the music. The balance shown is the sum over active characters. The
 * remaining methods open other screens, and onPause/onResume pause and restart the music.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.SettingsDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.SettingsDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;
import com.briterel.touchdoh.fsd.sound.MusicManager;

import java.text.DecimalFormat;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {
    public static final String CHARACTER_SETTINGS_FLAG = "CHARACTER_SETTINGS_FLAG";
    private SettingsDMDAO settingsDMDAO;
    private SettingsDM settingsDM;
    private TextView onTV;
    private TextView offTV;
    private SwitchCompat mySwitch;
    private TextView balanceTV;
    private boolean continueMusic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //retrieve from db
        settingsDMDAO = new SettingsDMDAOImpl();
        List<ModelDM> settingDMList = settingsDMDAO.readAll();
        // Expects at least one settings row; an empty list makes get(0) throw. The first row is
        // the only one read or written.
        settingsDM = (SettingsDM) settingDMList.get(0);

        balanceTV = findViewById(R.id.balanceTV);
        onTV = findViewById(R.id.onTV);
        offTV = findViewById(R.id.offTV);
        mySwitch = findViewById(R.id.switchBt);
        // The listener is attached before setChecked below so that restoring the stored value can
        // run it too.
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    onTV.setTextColor(Color.WHITE);
                    offTV.setTextColor(getResources().getColor(R.color.colorTextInactive));
                } else {
                    offTV.setTextColor(Color.WHITE);
                    onTV.setTextColor(getResources().getColor(R.color.colorTextInactive));
                }
                // The record is read again before the flag is set, so the write-back carries the
                // latest stored values of its other fields.
                settingsDMDAO.read(settingsDM);
                settingsDM.setAudioOn(isChecked);
                settingsDMDAO.update(settingsDM);

                if (!isChecked) {
                    MusicManager.release();
                } else {
                    // Turning audio on starts track 0 at volume 0.1, the same values onResume
                    // uses.
                    MusicManager.start(SettingsActivity.this, 0);
                    MusicManager.updateVolume(0.1f);
                }
            }
        });

        // CompoundButton calls the listener only when the checked state actually changes. If the
        // stored flag equals the switch's current state, the label colours and music are not
        // touched here.
        mySwitch.setChecked(settingsDM.isAudioOn());

        setPlayerBalance();

        // open character settings if this extra is present
        String characterSettingsFlag = getIntent().getStringExtra(CHARACTER_SETTINGS_FLAG);
        // Any value for this extra, even an empty string, opens character settings on top of this
        // screen straight away.
        if (characterSettingsFlag != null) {
            startActivity(new Intent(this, CharacterSettingsActivity.class));
        }
    }

    /**
     * Adds up the balances of characters whose active field is 1 and shows the sum as a whole
     * number with grouping; with none it shows 0 KSH.
     */
    public void setPlayerBalance() {

        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        List<ModelDM> dmList = characterDMDAO.readField("active", 1);
        float totalAmount = 0;

        for (ModelDM modelDM : dmList) {
            CharacterDM characterDM = (CharacterDM) modelDM;
            totalAmount += characterDM.getBalance();
        }


        balanceTV.setText(new DecimalFormat("#,###,###").format(totalAmount) + " KSH");
    }

    public void goBack(View view) {
        finish();
    }

    public void openCharacterSettings(View view) {
        startActivity(new Intent(this, CharacterSettingsActivity.class));
    }

    public void setPin(View view) {
        startActivity(new Intent(this, PinActivity.class));
    }

    public void chooseBgMusic(View view) {
        startActivity(new Intent(this, ChooseMusicActivity.class));
    }

    public void viewMchongoano(View view) {
        startActivity(new Intent(this, MchongoanoActivity.class));
    }


    public void openLogs(View view) {
        startActivity(new Intent(this, LogActivity.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music is paused on leaving unless continueMusic is true; onResume sets it back to false
        // each time.
        if(!continueMusic){
            MusicManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueMusic = false;
        // Restarts track 0 at volume 0.1 every time the screen comes back to the foreground.
        MusicManager.start(this, 0);
        MusicManager.updateVolume(0.1f);
    }
}
