/*
 * Asks how the user feels about their money over a period for one character. The period bounds,
 * the character id and the spent and received amounts arrive as intent extras. The character is
 * read by id to show its gender-specific nickname and image. One of three mood icons can be chosen
 * at a time, and goFoward passes every extra on unchanged, plus the chosen mood, to
 * MoodReasonActivity.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseMoodActivity extends AppCompatActivity {
    public static final String PERIOD_START = "PERIOD_START";
    public static final String PERIOD_END = "PERIOD_END";
    public static final String CHARACTER_ID = "CHARACTER_ID";
    public static final String SPENT_AMOUNT = "SPENT_AMOUNT";
    public static final String RECEIVED_AMOUNT = "RECEIVED_AMOUNT";
    /**
     * Mood codes passed on as SELECTED_MOOD. Zero is reserved for no choice, which is the field's
     * default.
     */
    private static final int HAPPY_MOOD = 2;
    private static final int SAD_MOOD = 3;
    private static final int OK_MOOD = 1;
    private TextView intervalTV;
    private View happyMoodIV;
    private View sadMoodIV;
    private View neutralMoodIV;
    private View happyMoodViewBg;
    private View sadMoodViewBg;
    private View neutralMoodViewBg;

    /**
     * Period bounds in epoch milliseconds, as they are fed straight into Date.
     */
    private long periodStartDate;
    private long periodEndDate;
    private float spentAmount;
    private float receivedAmount;
    private int characterId;
    /**
     * Stays 0 until a mood icon is tapped; goFoward refuses to continue while it is 0.
     */
    private int selectedMood;
    private ImageView characterIV;
    private TextView characterNameTV;
    private TextView characterSummaryTV;
    private View dialogueBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mood);

        Bundle extras = getIntent().getExtras();
        periodStartDate = extras.getLong(PERIOD_START);
        periodEndDate = extras.getLong(PERIOD_END);
        characterId = extras.getInt(CHARACTER_ID);
        spentAmount = extras.getFloat(SPENT_AMOUNT);
        receivedAmount = extras.getFloat(RECEIVED_AMOUNT);
        intervalTV = findViewById(R.id.intervalTV);
        dialogueBox = findViewById(R.id.dialogueBox);

        characterNameTV = findViewById(R.id.characterNameTV);
        characterSummaryTV = findViewById(R.id.characterSummaryTV);
        characterIV = findViewById(R.id.characterIV);
        happyMoodIV = findViewById(R.id.happyMoodIV);
        sadMoodIV = findViewById(R.id.sadMoodIV);
        neutralMoodIV = findViewById(R.id.neutralMoodIV);
        happyMoodViewBg = findViewById(R.id.happyMoodIVBg);
        neutralMoodViewBg = findViewById(R.id.neutralMoodIVBg);
        sadMoodViewBg = findViewById(R.id.sadMoodIVBg);


        CharacterDM characterDM = new CharacterDM();
        characterDM.setId(characterId);
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        characterDMDAO.read(characterDM);

        // Built as "Mr " or "Ms " plus the stored name, which is the form
        // AppUtils.getCharacterImageRes is given here.
        String characterName = (characterDM.getGender() == CharacterDM.GENDER_MALE? "Mr ": "Ms ")+characterDM.getName();

        String characterNickname = (characterDM.getGender() == CharacterDM.GENDER_MALE ? characterDM.getMaleNickname() :
                characterDM.getFemaleNickname());
        characterNameTV.setText(characterNickname.toUpperCase());
        characterSummaryTV.setText(getString(R.string.how_do_you_feel_about_your_money));
        characterIV.setImageResource(AppUtils.getCharacterImageRes(characterName));

        characterIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the character reveals the dialogue box; nothing here hides it again.
                dialogueBox.setVisibility(View.VISIBLE);
            }
        });

        // Each mood listener shows its own background, hides the other two, stores its code and
        // raises the OK button to full opacity. Tapping another icon therefore replaces the
        // choice, and only one highlight shows at a time.
        happyMoodIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                happyMoodViewBg.setVisibility(View.VISIBLE);
                neutralMoodViewBg.setVisibility(View.GONE);
                sadMoodViewBg.setVisibility(View.GONE);
                selectedMood = HAPPY_MOOD;
                findViewById(R.id.ok_button).setAlpha(1);
            }
        });

        sadMoodIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                happyMoodViewBg.setVisibility(View.GONE);
                neutralMoodViewBg.setVisibility(View.GONE);
                sadMoodViewBg.setVisibility(View.VISIBLE);
                selectedMood = SAD_MOOD;
                findViewById(R.id.ok_button).setAlpha(1);
            }
        });

        neutralMoodIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                happyMoodViewBg.setVisibility(View.GONE);
                neutralMoodViewBg.setVisibility(View.VISIBLE);
                sadMoodViewBg.setVisibility(View.GONE);
                selectedMood = OK_MOOD;
                findViewById(R.id.ok_button).setAlpha(1);
            }
        });

        setIntervalText();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Any positive selectedMood continues; 0 shows a prompt to pick a feeling instead.
     */
    public void goFoward(View view) {
        if (selectedMood > 0) {
            Intent intent = new Intent(this, MoodReasonActivity.class);
            intent.putExtra(PERIOD_START, periodStartDate);
            intent.putExtra(PERIOD_END, periodEndDate);
            intent.putExtra(CHARACTER_ID, characterId);
            intent.putExtra("SELECTED_MOOD", selectedMood);
            intent.putExtra(SPENT_AMOUNT, spentAmount);
            intent.putExtra(RECEIVED_AMOUNT, receivedAmount);
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.select_how_you_feel), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Both bounds use the "dd MMM yyyy" pattern, a two-digit day, the short month name and the
     * year. The text is upper-cased, so the month name appears in capitals, with "to" between the
     * dates.
     */
    private void setIntervalText() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String startDate = sdf.format(new Date(periodStartDate));
        String endDate = sdf.format(new Date(periodEndDate));
        String intervalString = startDate + "   to   " + endDate ;
        intervalTV.setText(intervalString.toUpperCase());
    }

    /**
     * Groups thousands and drops the fraction with DecimalFormat's default half-even rounding, so
     * 12345.6f becomes "12,346".
     */
    private String formatAmount(float amount) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return  formatter.format(amount);
    }
}
