package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.briterel.touchdoh.fsd.db.dao.SettingsDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.SettingsDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.SettingsDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.notification.KeepAliveAlarmReceiver;

import java.util.List;

/**
 * Launcher. A user who has not completed setup goes through onboarding; a set-up user goes to the
 * street with the PIN asked first. It also does the first-run work: the settings row, and once
 * setup is complete the alarms and the SMS service (the keep-alive check starts whatever is
 * missing).
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingsDMDAO settingsDMDAO = new SettingsDMDAOImpl();
        if (settingsDMDAO.readAll().isEmpty()) {
            SettingsDM settingsDM = new SettingsDM();
            // Matches the column default, which the DAO does not use.
            settingsDM.setAudioOn(true);
            settingsDMDAO.create(settingsDM);
        }

        List<ModelDM> users = new UserDMDAOImpl().readAll();
        if (users.isEmpty() || ((UserDM) users.get(0)).getSetUpComplete() != 1) {
            startActivity(new Intent(this, OnboardingIntroActivity.class));
        } else {
            sendBroadcast(new Intent(this, KeepAliveAlarmReceiver.class));
            startActivity(new Intent(this, MainActivity.class));
            startActivity(new Intent(this, AuthenticateActivity.class));
        }
        finish();
    }
}
