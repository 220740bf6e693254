/*
 * Shows how much each active character spent and received over a review period and leads the user
 * through reviewing each one. onCreate sets the period to run from the user's last review (or,
 * with none, the user's modified timestamp) up to now, and then calls setIntervalText, which
 * prints the range and rebuilds the list through getCharacterPeriodReviews. nextPeriod and
 * prevPeriod shift the window by one week and take the same path. The list build stores
 * allReviewed, which goFoward reads before it saves the period end, replaces the review alarm and
 * opens the reward screen. Stored timestamps are in seconds, while the period fields hold
 * milliseconds.
 */
package com.briterel.touchdoh.fsd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briterel.touchdoh.fsd.adapter.PeriodicListViewAdapter;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.PeriodicReviewDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TipDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.UserDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.PeriodicReviewDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TipDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.UserDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.PeriodicReviewDM;
import com.briterel.touchdoh.fsd.db.model.TipDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.db.model.UserDM;
import com.briterel.touchdoh.fsd.notification.NotificationHelper;
import com.briterel.touchdoh.fsd.notification.ReviewAlarmReceiver;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.utils.Constants;
import com.briterel.touchdoh.fsd.viewmodel.PeriodicReview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PeriodicReviewActivity extends AppCompatActivity {
    private ListView periodicReviewList;

    private TextView intervalTV;

    private PeriodicListViewAdapter adapter;

    private ImageView seeSpendIV;

    private ImageView seeReceiveIV;

    /**
     * Start of the window in epoch milliseconds; it is divided by 1000 wherever it is compared
     * with or written to stored second values.
     */
    private long periodStartDate;

    /**
     * Inclusive end of the window in epoch milliseconds.
     */
    private long periodEndDate;

    /**
     * Written only by getCharacterPeriodReviews and read by goFoward, so it reflects the window
     * that was listed last.
     */
    private boolean allReviewed;

    /**
     * Intent extra key. Any non-null value keeps existing review rows for this window and shows
     * their moods; without it those rows are deleted when the list is built.
     */
    public static final String CHARACTER_REVIEW_COMPLETE_FLAG = "CHARACTER_REVIEW_COMPLETE_FLAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_periodic_review);
        final View tipDialogBox = findViewById(R.id.tipDialogue);
        findViewById(R.id.closeTipDialogBoxButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialogBox.setVisibility(View.GONE);
            }
        });
        TipDMDAO tipDMDAO = new TipDMDAOImpl();
        // The tip appears only while no TipDM row exists for this class name; creating one here
        // stops it on later launches.
        if(tipDMDAO.readField("activity", getClass().getSimpleName()).isEmpty()) {
            tipDialogBox.setVisibility(View.VISIBLE);
            tipDMDAO.create(new TipDM(getClass().getSimpleName()));
        }
        this.periodicReviewList = findViewById(R.id.periodicReviewList);
        this.intervalTV = findViewById(R.id.intervalTV);
        this.seeSpendIV = findViewById(R.id.seeSpendIV);
        this.seeReceiveIV = findViewById(R.id.seeReceiveIV);

        List<PeriodicReview> periodicReviews = new ArrayList<>();
        this.adapter = new PeriodicListViewAdapter(this, R.layout.periodic_review_list_item, periodicReviews);
        this.periodicReviewList.setAdapter(adapter);
        this.periodicReviewList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeriodicReview periodicReview = (PeriodicReview)parent.getItemAtPosition(position);
                // Taps on reviewed rows do nothing. The extras pass the window in milliseconds,
                // this character's amounts and the totals for the whole period.
                if(!periodicReview.isReviewed()) {
                    Intent intent = new Intent(PeriodicReviewActivity.this, SelectedCharacterPeriodSummaryActivity.class);
                    intent.putExtra("PERIOD_START", periodStartDate);
                    intent.putExtra("PERIOD_END", periodEndDate);
                    intent.putExtra("CHARACTER_ID", periodicReview.getCharacterId());
                    intent.putExtra("SPENT_AMOUNT", periodicReview.getSpentAmount());
                    intent.putExtra("RECEIVED_AMOUNT", periodicReview.getRecievedAmount());
                    intent.putExtra("TOTAL_SPENT_AMOUNT", periodicReview.getPeriodTotalSpend());
                    intent.putExtra("TOTAL_RECEIVED_AMOUNT", periodicReview.getPeriodTotalReceive());
                    startActivity(intent);
                }
            }
        });

        UserDM userDM = AppUtils.getUser();
        // The multiplication is done in long arithmetic, so a seconds value cannot overflow int
        // when turned into milliseconds. A zero means no review has been done yet.
        this.periodStartDate = userDM.getLastPeriodicReview()*1000L;
        if(this.periodStartDate == 0) {
            this.periodStartDate = userDM.getModifiedDateTimeStamp()*1000L;
        }
        // The first window ends at the moment the screen opens.
        this.periodEndDate = Calendar.getInstance().getTimeInMillis();
        // This call also fills the adapter, because setIntervalText rebuilds the list.
        this.setIntervalText();
    }

    /**
     * Clears the adapter and rebuilds one row per active character. Each row sums the amounts of
     * that character's transactions stamped inside the window and checks for a review row keyed by
     * characterId and the window start in seconds.
     */
    private void getCharacterPeriodReviews() {
        this.adapter.clear();
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();
        PeriodicReviewDMDAO periodicReviewDMDAO = new PeriodicReviewDMDAOImpl();
        float totalSpend = 0.0f;
        float totalReceive = 0.0f;
        List<PeriodicReview> periodicReviews = new ArrayList<>();
        // Starts true, so with no active characters the period counts as fully reviewed.
        boolean allReviewed = true;
        List<ModelDM> characters = characterDMDAO.readField("active", 1);
        for (ModelDM character : characters) {
            CharacterDM characterDM = (CharacterDM)character;
            // This prefixed name is both the shown name and the key passed to
            // getCharacterProfileRes.
            String genderName = characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " + characterDM.getName() : "Ms " + characterDM.getName();
            float spent = 0.0f;
            float received = 0.0f;
            List<ModelDM> transactions = transactionDMDAO.readField("characterId", characterDM.getId());
            for(ModelDM transaction : transactions){
                long transactionTime = transaction.getModifiedDateTimeStamp()*1000L;
                // Both bounds are inclusive. For example, with a start of 1,000,000 ms, a
                // transaction stamped 1000 s becomes 1,000,000 ms and is counted.
                if(transactionTime >= this.periodStartDate && transactionTime <= this.periodEndDate) {
                    TransactionDM transactionDM = (TransactionDM)transaction;
                    // Transactions of any other type add to neither sum.
                    if (transactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_RECEIVE)
                        received += transactionDM.getAmount();
                    else if (transactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_SPEND)
                        spent += transactionDM.getAmount();
                }
            }
            totalSpend += spent;
            totalReceive += received;
            // The start is truncated to whole seconds, so only a review saved with exactly that
            // start second is found.
            List<ModelDM> reviews = periodicReviewDMDAO.readField(new String[]{"characterId", "periodStartDate"},
                    new Object[]{characterDM.getId(), (int) (this.periodStartDate / 1000L)});

            int moodResIcon = 0;
            boolean reviewed = !reviews.isEmpty();
            if(reviewed) {
                PeriodicReviewDM periodicReviewDM = (PeriodicReviewDM) reviews.get(0);
                // Without the flag, a found review is deleted and the character is shown as
                // unreviewed, so the reviews for this window are done again.
                if(getIntent().getStringExtra(CHARACTER_REVIEW_COMPLETE_FLAG) != null) {
                    // A mood matching none of the three cases leaves the icon at 0.
                    switch (periodicReviewDM.getMood()) {
                        case PeriodicReviewDM.OK_MOOD:
                            moodResIcon = R.mipmap.neutral_mood;
                            break;
                        case PeriodicReviewDM.HAPPY_MOOD:
                            moodResIcon = R.mipmap.happy_mood;
                            break;
                        case PeriodicReviewDM.SAD_MOOD:
                            moodResIcon = R.mipmap.sad_mood;
                            break;
                    }
                } else {
                    periodicReviewDMDAO.delete(periodicReviewDM.getId());
                    reviewed = false;
                }
            }
            // A single unreviewed character makes the result false.
            allReviewed = allReviewed && reviewed;
            PeriodicReview periodicReview = new PeriodicReview(characterDM.getId(), AppUtils.getCharacterProfileRes(genderName), genderName,
                    characterDM.getGender() == CharacterDM.GENDER_MALE ? characterDM.getMaleNickname() : characterDM.getFemaleNickname(), PeriodicReview.TX_TYPE_SPEND,
                    spent, received, 0.0f, 0.0f, reviewed, moodResIcon);
            periodicReviews.add(periodicReview);
        }
        // Every row gets the same period totals. For example, if A spent 30 and B spent 70, both
        // rows carry a total spend of 100.
        if (!periodicReviews.isEmpty()) {
            for (PeriodicReview periodicReview : periodicReviews) {
                periodicReview.setPeriodTotalReceive(totalReceive);
                periodicReview.setPeriodTotalSpend(totalSpend);
                this.adapter.add(periodicReview);
            }
            this.adapter.notifyDataSetChanged();
        }
        // This only ever raises the OK button's alpha and never lowers it again.
        this.allReviewed = allReviewed;
        if(allReviewed)
            findViewById(R.id.ok_button).setAlpha(1.0f);
    }

    /**
     * Formats both ends in the default locale, for example "03 MAR 2020   TO   10 MAR 2020" after
     * toUpperCase. It then rebuilds the list so the text and the rows describe the same window.
     */
    private void setIntervalText() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String startDate = sdf.format(new Date(this.periodStartDate));
        String endDate = sdf.format(new Date(this.periodEndDate));
        this.intervalTV.setText((startDate + "   to   " + endDate).toUpperCase());
        this.getCharacterPeriodReviews();
    }

    /**
     * Does nothing but show a toast until the last list build found every character reviewed.
     */
    public void goFoward(View v) {
        if(this.allReviewed) {
            UserDMDAO userDMDAO = new UserDMDAOImpl();
            UserDM userDM = (UserDM)userDMDAO.readAll().get(0);
            // Saves the shown end, not the current time, as the new last-review point in seconds.
            // This becomes the next start read by onCreate.
            userDM.setLastPeriodicReview((int)(this.periodEndDate/1000L));
            userDMDAO.update(userDM);
            // Cancel the pending review alarm only if one is already scheduled
            Intent intent = new Intent(getApplicationContext(), ReviewAlarmReceiver.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), ReviewAlarmReceiver.NOTIFICATION_ID, intent, PendingIntent.FLAG_NO_CREATE);
            if(pIntent != null) {
                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                alarm.cancel(pIntent);
            }
            // The next reminder is timed from now, not from the saved period end.
            NotificationHelper.scheduleReviewNotification(System.currentTimeMillis() + Constants.PERIODIC_REVIEW_INTERVAL);
            startActivity(new Intent(this, RewardActivity.class));
        } else
            Toast.makeText(this, "Review all characters to continue", Toast.LENGTH_SHORT).show();
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Only switches which amount the rows show. The data is not reloaded, so the totals stay as
     * they were.
     */
    public void spendTransactions(View v) {
        ((TextView) findViewById(R.id.seeSpendTV)).setTypeface(null, Typeface.BOLD);
        ((TextView) findViewById(R.id.seeReceivedTV)).setTypeface(null, Typeface.NORMAL);

        this.seeReceiveIV.setImageResource(R.mipmap.receive_button_bg);
        this.seeSpendIV.setImageResource(R.mipmap.spend_button_sel_bg);

        // Every item is changed, and one notifyDataSetChanged then redraws the list.
        for(int i=0;i<this.adapter.getCount();i++) {
            this.adapter.getItem(i).setTransactionType(PeriodicReview.TX_TYPE_SPEND);
        }
        this.adapter.notifyDataSetChanged();
    }

    /**
     * This mirrors spendTransactions for received amounts. The two toggle styles are always set in
     * opposite pairs.
     */
    public void receiveTransactions(View v) {
        ((TextView) findViewById(R.id.seeSpendTV)).setTypeface(null, Typeface.NORMAL);
        ((TextView) findViewById(R.id.seeReceivedTV)).setTypeface(null, Typeface.BOLD);

        this.seeReceiveIV.setImageResource(R.mipmap.receive_button_sel_bg);
        this.seeSpendIV.setImageResource(R.mipmap.spend_button_bg);

        for(int i=0;i<this.adapter.getCount();i++) {
            this.adapter.getItem(i).setTransactionType(PeriodicReview.TX_TYPE_RECEIVE);
        }
        this.adapter.notifyDataSetChanged();
    }

    public void goSettings(View v) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Moves one week forward, and the end becomes the last millisecond before the following
     * start. For example, a start on Monday 10:00 moves to next Monday 10:00, ending just before
     * the Monday after at 10:00, so no moment falls between two periods.
     */
    public void nextPeriod(View v) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.periodStartDate);
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        // The new start is derived from the old start and not from the old end, so the first
        // window's end of "now" is discarded here.
        this.periodStartDate = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_WEEK, 7);
        this.periodEndDate = cal.getTimeInMillis() - 1;
        this.setIntervalText();
    }

    /**
     * Moves one week back. The new end is just before 7 days after the new start, not the old
     * start.
     */
    public void prevPeriod(View v) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.periodStartDate);
        // For example, a start on Wednesday 10:00 becomes the previous Wednesday 10:00, and the
        // end becomes one millisecond before the original Wednesday 10:00.
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        this.periodStartDate = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_WEEK, 7);
        this.periodEndDate = cal.getTimeInMillis() - 1;
        this.setIntervalText();
    }

}
