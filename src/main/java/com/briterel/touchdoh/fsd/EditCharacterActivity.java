/*
 * Lets the user switch a character between its male and female versions and edit the nickname and
 * description, then saves and returns to MainActivity. onCreate loads the record by the
 * CHARACTER_NAME extra with its three-character prefix removed, and fills the views from it. The
 * gender switch changes the in-memory record, the picture, the name and the hover marks at once,
 * but nothing is written until goFoward. Leaving with goBack discards the changes. Music plays at
 * volume 0.1 on this screen.
 */
package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.sound.MusicManager;
import com.briterel.touchdoh.fsd.utils.AppUtils;

public class EditCharacterActivity extends AppCompatActivity {

    /**
     * Intent extra holding the prefixed name, such as "Mr Name".
     */
    public static final String CHARACTER_NAME = "CHARACTER_NAME";

    private boolean continueMusic;

    /**
     * The prefixed name used for picture lookup; it is rebuilt with "Mr " or "Ms " when the gender
     * switch changes.
     */
    private String characterName;

    private CharacterDMDAO characterDMDAO;
    /**
     * Edited in memory and written to the database only by goFoward.
     */
    private CharacterDM characterDM;

    private EditText descriptionEditText;
    private EditText nameEditText;
    private ImageView profilePicIV;
    private ImageView femaleHoverIV;
    private ImageView maleHoverIV;
    private ImageView maleIV;
    private ImageView femaleIV;
    private SwitchCompat genderSwitchCompat;
    private TextView characterNameTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_character);

        // Which character
        characterName = getIntent().getStringExtra(CHARACTER_NAME);

        // Get components
        profilePicIV = findViewById(R.id.profileImage);
        characterNameTV = findViewById(R.id.characterNameTV);
        nameEditText = findViewById(R.id.nameEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        femaleHoverIV = findViewById(R.id.hoverShadowIV);
        maleHoverIV = findViewById(R.id.hoverShadowIV2);
        maleIV = findViewById(R.id.maleCharacterIV);
        femaleIV = findViewById(R.id.femaleCharacterIV);

        // Load character dm object
        characterDMDAO = new CharacterDMDAOImpl();
        // Drops the prefix, so "Ms Name" becomes "Name"; get(0) needs a matching record.
        characterDM = (CharacterDM) characterDMDAO.readField("name", characterName.substring(3)).get(0);

        // Set name
        String nickname;
        // The female nickname is used only for the female gender; any other value gets the male
        // nickname.
        if (characterDM.getGender() == CharacterDM.GENDER_FEMALE) nickname = characterDM.getFemaleNickname();
        else nickname = characterDM.getMaleNickname();
        characterNameTV.setText(nickname.toUpperCase());
        // goFoward saves this field's text, so an untouched nickname is stored back in upper case.
        nameEditText.setText(nickname.toUpperCase());

        // Set profile pic
        profilePicIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterProfileRes(characterName)));

        // Set description
        descriptionEditText.setText(characterDM.getDescription());

        // Set male and female images
        maleIV.setImageResource(AppUtils.getCharacterImageRes("Mr " + characterDM.getName()));
        // Both variants come from the stored base name with "Mr " or "Ms " added.
        femaleIV.setImageResource(AppUtils.getCharacterImageRes("Ms " + characterDM.getName()));
        // Only one hover mark is made visible here; the other keeps its layout visibility.
        if (characterDM.getGender() == CharacterDM.GENDER_FEMALE) {
            femaleHoverIV.setVisibility(View.VISIBLE);
        } else {
            maleHoverIV.setVisibility(View.VISIBLE);
        }

        // Switch button
        genderSwitchCompat = findViewById(R.id.switchBt);
        // Checked means female. The state is set before the listener is attached, so this first
        // setChecked does not run the handler.
        genderSwitchCompat.setChecked(characterDM.getGender() == CharacterDM.GENDER_FEMALE);
        genderSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int gender = b ? CharacterDM.GENDER_FEMALE : CharacterDM.GENDER_MALE;

                if (gender == CharacterDM.GENDER_FEMALE) {
                    femaleHoverIV.setVisibility(View.VISIBLE);
                    maleHoverIV.setVisibility(View.GONE);
                    // Keeps characterName's prefix in step with the gender for the picture lookup
                    // below.
                    characterName = "Ms " + characterDM.getName();
                } else {
                    femaleHoverIV.setVisibility(View.GONE);
                    maleHoverIV.setVisibility(View.VISIBLE);
                    characterName = "Mr " + characterDM.getName();
                }

                // This change is only in memory until goFoward saves it.
                characterDM.setGender(gender);

                // Set profile pic
                profilePicIV.setImageBitmap(BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterProfileRes(characterName)));

                // Set name
                String nickname;
                if (characterDM.getGender() == CharacterDM.GENDER_FEMALE) nickname = characterDM.getFemaleNickname();
                else nickname = characterDM.getMaleNickname();
                characterNameTV.setText(nickname.toUpperCase());
                // Switching replaces any typed, unsaved nickname with the stored nickname for the
                // new gender.
                nameEditText.setText(nickname.toUpperCase());
            }
        });

    }

    public void goBack(View v) {
        this.finish();
    }

    /**
     * Empty fields keep the stored values. A non-empty nickname goes to the slot of the current
     * gender, so male and female nicknames are kept apart.
     */
    public void goFoward(View v) {
        String description = descriptionEditText.getText().toString();
        String nickname = nameEditText.getText().toString();

        if (!description.isEmpty()) {
            characterDM.setDescription(description);
        }

        if (!nickname.isEmpty()) {
            if (characterDM.getGender() == CharacterDM.GENDER_MALE) characterDM.setMaleNickname(nickname);
            else characterDM.setFemaleNickname(nickname);
        }

        characterDMDAO.update(characterDM);

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity instead of stacking a
        // new one on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Enables and focuses the name field, hides the keyboard using the description field's window,
     * then forces the keyboard to show again.
     */
    public void editName(View v) {
        nameEditText.setEnabled(true);
        nameEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(descriptionEditText.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    /**
     * Same steps as editName, with the two fields' roles swapped.
     */
    public void editDescription(View v) {
        descriptionEditText.setEnabled(true);
        descriptionEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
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
        continueMusic = false;
        MusicManager.start(this, 0);
        // Volume 0.1 keeps the music quiet on this screen, unlike the volume of 1 used on the
        // music screen.
        MusicManager.updateVolume(0.1f);
    }

}
