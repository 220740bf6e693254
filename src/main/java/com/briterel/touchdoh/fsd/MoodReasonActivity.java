/*
 * Asks why the user felt a chosen mood about one character over a review period, then saves that
 * answer as a periodic review. The caller passes the period bounds in epoch milliseconds, the
 * character id, the mood and the spent and received amounts as extras under the constant keys.
 * onCreate reads them, loads the character to show its nickname and logo, and works out the
 * balance before the period. Choosing a radio button sets moodReason. goFoward refuses to go on
 * until a reason is set, then stores the review locally, sends it to the server and returns to
 * PeriodicReviewActivity.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.touchdoh.fsd.app.Application;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.PeriodicReviewDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.network.ApiResource;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoodReasonActivity extends AppCompatActivity {

    /**
     * Extra keys; the period bounds must be longs in milliseconds, id and mood ints, amounts
     * floats, because onCreate reads them with those getters.
     */
    public static final String PERIOD_START = "PERIOD_START";
    public static final String PERIOD_END = "PERIOD_END";
    public static final String CHARACTER_ID = "CHARACTER_ID";
    public static final String SELECTED_MOOD = "SELECTED_MOOD";
    public static final String SPENT_AMOUNT = "SPENT_AMOUNT";
    public static final String RECEIVED_AMOUNT = "RECEIVED_AMOUNT";

    private long periodStartDate;
    private long periodEndDate;
    private int characterId;
    private int selectedMood;
    private float spentAmount;
    private float receivedAmount;
    private float currentBalance;
    private float prevBalance;
    /**
     * Stays null until a radio button is checked; goFoward uses null to mean no answer yet.
     */
    private String moodReason;

    private TextView intervalTV;
    private View dialogueBox;
    private ImageView characterLogo;
    private TextView characterNameTV;
    private TextView characterSummaryTV;
    private ImageButton closeDialogBoxButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_reason);

        // A missing numeric extra reads as 0 through these getters.
        Bundle b = getIntent().getExtras();
        periodStartDate = b.getLong(PERIOD_START);
        periodEndDate = b.getLong(PERIOD_END);
        characterId = b.getInt(CHARACTER_ID);
        selectedMood = b.getInt(SELECTED_MOOD);
        /* These below are to work out the previous balance.
            formula: prevbal - spent + received = currentBal
         */
        spentAmount = b.getFloat(SPENT_AMOUNT);
        receivedAmount = b.getFloat(RECEIVED_AMOUNT);

        intervalTV = findViewById(R.id.intervalTV);

        dialogueBox = findViewById(R.id.dialogueBox);

        characterLogo = findViewById(R.id.characterLogo);
        characterNameTV = findViewById(R.id.characterNameTV);
        characterSummaryTV = findViewById(R.id.characterSummaryTV);

        RadioGroup rg = findViewById(R.id.radioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int radioButtonID = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = radioGroup.findViewById(radioButtonID);
                moodReason = rb.getText().toString();
                // Full opacity marks the OK button as usable; goFoward still checks moodReason
                // itself.
                findViewById(R.id.ok_button).setAlpha(1);
            }
        });

        closeDialogBoxButton = findViewById(R.id.closeDialogBoxButton);
        closeDialogBoxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The model carries only the id when passed to read, and its other fields are used
        // afterwards, so this relies on read filling the same object.
        CharacterDM characterDM = new CharacterDM();
        characterDM.setId(characterId);
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        characterDMDAO.read(characterDM);

        // The "Mr "/"Ms " full name is used only to pick the profile image, not shown as text.
        String characterFullName = ((characterDM.getGender() == CharacterDM.GENDER_MALE) ? "Mr " : "Ms ")
                                    + characterDM.getName();
        String characterNickName = (characterDM.getGender() == CharacterDM.GENDER_MALE) ? characterDM.getMaleNickname()
                                                                    : characterDM.getFemaleNickname();

        characterNameTV.setText(characterNickName.toUpperCase());
        characterSummaryTV.setText(getString(R.string.why_you_feel_this_way));
        characterLogo.setImageResource(AppUtils.getCharacterProfileRes(characterFullName));

        currentBalance = characterDM.getBalance();
        // Rearranges prev - spent + received = current; e.g. current 800, spent 500, received 300
        // gives 800 + 500 - 300 = 1000.
        prevBalance = currentBalance + spentAmount - receivedAmount;

        setIntervalText();
    }

    public void goBack(View view) {
        finish();
    }

    public void goFoward(View view) {
        if (moodReason == null) {
            Toast.makeText(this, getString(R.string.select_option), Toast.LENGTH_SHORT).show();
        } else {
            // Dividing by 1000 turns the millisecond bounds into seconds before narrowing them to
            // int for storage.
            PeriodicReviewDM periodicReviewDM = new PeriodicReviewDM(characterId,
                    //Dbase stores date/time in epochs, milliseconds/1000 that is
                    (int) (periodStartDate / 1000), (int) (periodEndDate / 1000),
                    prevBalance, currentBalance, spentAmount, receivedAmount,
                    selectedMood, moodReason);
            //Add to dbase
            new PeriodicReviewDMDAOImpl().create(periodicReviewDM);

            // Create new review on server
            ApiResource.getInstance(Application.getInstance().getApplicationContext()).createPeriodicReview(periodicReviewDM);

            //Go back to review page
            Intent intent = new Intent(getApplicationContext(), PeriodicReviewActivity.class);
            // Tells PeriodicReviewActivity that this character's review is done; CLEAR_TOP closes
            // the activities stacked above an existing instance of it, this one included.
            intent.putExtra("CHARACTER_REVIEW_COMPLETE_FLAG","CHARACTER_REVIEW_COMPLETE_FLAG");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    private void setIntervalText(){
        // Day, abbreviated month name in the default locale and four-digit year; the two dates are
        // joined by "to" with three spaces on each side and uppercased.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

        String startDate =  sdf.format(new Date(periodStartDate));
        String endDate = sdf.format(new Date(periodEndDate));

        String intervalText = startDate + "   to   " + endDate;

        intervalTV.setText(intervalText.toUpperCase());
    }

    /**
     * Rounds to a whole number with comma groups of three, e.g. 1234567.8 becomes "1,234,568".
     */
    private String formatAmount(float amount){
        DecimalFormat format = new DecimalFormat("#,###,###");
        return format.format(amount);
    }
}
