/*
 * Shows one character's profile: name, nickname, description, pictures, formatted balance and the
 * mood from its latest periodic review, plus a tip shown only once. The character is found by the
 * name in the CHARACTER_NAME extra with its three-character title removed. onCreate loads the
 * balance and mood once, while onStart reloads the text and pictures each time the screen becomes
 * visible. The edit and diary buttons pass the titled name on, and the continueMusic flag keeps
 * background music playing into those screens but pauses it otherwise.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.PeriodicReviewDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.PeriodicReviewDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.List;

public class CharacterActivity extends AppCompatActivity {

    public static final String CHARACTER_NAME = "CHARACTER_NAME";
    private String characterName;
    private TextView characterNameTV, aboutTV, balanceTV;
    private ImageView profilePicIV, moodIV, characterIV;
    private boolean continueMusic;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_character);
        Intent intent = getIntent();
        characterName = intent.getStringExtra(CHARACTER_NAME);
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // the stored name has a 3-character title prefix ("Mr " / "Ms ")
        List<ModelDM> models = characterDMDAO.readField("name", characterName.substring(3));
        // Takes the first match, so the extra must name a stored character; an empty result makes
        // this call throw.
        CharacterDM characterDM = (CharacterDM) models.get(0);

        final View tipDialogBox = findViewById(R.id.tipDialogue);
        final View button = findViewById(R.id.closeTipDialogBoxButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });

        TipDMDAO tipDMDAO = new TipDMDAOImpl();
        List<ModelDM> tips = tipDMDAO.readField("activity", this.getClass().getSimpleName());
        // A TipDM row keyed by this class's simple name is written as soon as the tip is
        // displayed, so it appears only on the first visit.
        if (tips.isEmpty()) {
            tipDialogBox.setVisibility(View.VISIBLE);
            TipDM tipDM = new TipDM(this.getClass().getSimpleName());
            tipDMDAO.create(tipDM);
        }

        characterIV = findViewById(R.id.characterIV);
        profilePicIV = findViewById(R.id.profileImage);
        characterNameTV = findViewById(R.id.characterNameTV);
        aboutTV = findViewById(R.id.aboutTV);
        balanceTV = findViewById(R.id.balanceTV);
        moodIV = findViewById(R.id.moodIV);

        balanceTV.setText(formatAmount(characterDM.getBalance()));
        PeriodicReviewDMDAO periodicReviewDMDAO = new PeriodicReviewDMDAOImpl();
        // Sorted newest first by modifiedDateTimeStamp, so index 0 holds the current mood.
        List<ModelDM> periodicReviewList = periodicReviewDMDAO.readField("characterId", models.get(0).getId(), "modifiedDateTimeStamp", " DESC");
        if (!periodicReviewList.isEmpty()) {
            PeriodicReviewDM periodicReviewDM = (PeriodicReviewDM) periodicReviewList.get(0);
            int mood = periodicReviewDM.getMood();
            // OK maps to the neutral image, HAPPY to the happy one, and any other value to the sad
            // one; with no reviews, moodIV keeps whatever the layout set.
            int moodId = mood == PeriodicReviewDM.OK_MOOD ? R.mipmap.neutral_mood : mood == PeriodicReviewDM.HAPPY_MOOD ? R.mipmap.happy_mood : R.mipmap.sad_mood;
            moodIV.setImageResource(moodId);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // Reloaded on every start rather than reusing onCreate's record, so the screen shows the
        // stored values each time it becomes visible.
        List<ModelDM> models = characterDMDAO.readField("name", characterName.substring(3));
        CharacterDM characterDM = (CharacterDM) models.get(0);
        // Rebuilds the titled name from the current gender; for example, a male stored as N gives
        // "Mr N". The substring(3) lookups and the image resource choices depend on this
        // three-character prefix.
        characterName = new StringBuilder()
                .append(characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ")
                .append(characterDM.getName())
                .toString();
        aboutTV.setText(characterDM.getDescription());
        String nickname = characterDM.getGender() == CharacterDM.GENDER_MALE ? characterDM.getMaleNickname() : characterDM.getFemaleNickname();
        characterNameTV.setText(nickname.toUpperCase());
        characterIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterImageRes(characterName)));
        profilePicIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterProfileRes(characterName)));

    }

    public void editCharacter(View view) {
        Intent intent = new Intent(this, EditCharacterActivity.class);
        intent.putExtra(CHARACTER_NAME, characterName);
        // Set before leaving so the following onPause keeps the music running into the next
        // screen; onResume clears it again.
        continueMusic = true;
        startActivity(intent);
    }

    public void openDiary(View view) {
        Intent intent = new Intent(this, CharacterTransactionActivity.class);
        intent.putExtra(CHARACTER_NAME, characterName);
        continueMusic = true;
        startActivity(intent);
    }

    public void goBack(View view) {
        finish();
    }

    private String formatAmount(float amount) {
        // Groups thousands and drops the fraction, rounding half to even: 12500.0 gives "12,500"
        // and 1234.5 gives "1,234".
        return new DecimalFormat("#,###,###").format(amount);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!continueMusic){
            MusicManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so any later pause not started by editCharacter or openDiary, such as
        // goBack, pauses the music.
        continueMusic = false;
        MusicManager.start(this,0);
        MusicManager.updateVolume(0.1f);
    }

}
