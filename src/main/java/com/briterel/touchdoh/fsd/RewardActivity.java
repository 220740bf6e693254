/*
 * Reveals one locked entry as a reward. On creation it reads the entries whose locked field is 1,
 * unlocks the first one, saves it and shows its text. If no entry is locked, it goes straight on
 * to MainActivity.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.MchongoanoDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.MchongoanoDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.MchongoanoDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;

import java.util.List;

public class RewardActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);
        TextView mchongoanoTV = findViewById(R.id.mchongoanoTV);

        MchongoanoDMDAO mchongoanoDMDAO = new MchongoanoDMDAOImpl();
        List<ModelDM> mchongoanoDMList = mchongoanoDMDAO.readField("locked", 1);
        if (!mchongoanoDMList.isEmpty()) {
            MchongoanoDM mchongoanoDM = (MchongoanoDM) mchongoanoDMList.get(0);
            // Clearing the flag and saving it before the text is shown keeps this entry out of the
            // next read for locked entries, so a later visit picks a different one.
            mchongoanoDM.setLocked(false);
            mchongoanoDMDAO.update(mchongoanoDM);
            mchongoanoTV.setText(mchongoanoDM.getMchongoano());
        } else {
            // goFoward ignores its View argument, so passing null here is enough.
            goFoward(null);
        }


    }

    public void viewMchongoano(View view) {
        startActivity(new Intent(this, MchongoanoActivity.class));
    }

    public void goFoward(View view) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task instead of
        // stacking another copy on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    public void goBack(View view) {
        finish();
    }
}
