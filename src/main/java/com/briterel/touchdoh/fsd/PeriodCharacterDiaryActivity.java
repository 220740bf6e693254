/*
 * Shows one character's transactions within a period given in the Intent extras, then passes the
 * same extras on to ChooseMoodActivity. onCreate reads the five extras and loads the character by
 * id for its title and images. It then reads all of that character's transactions newest first and
 * keeps those inside the period, wrapping each in a Transaction for TransactionListViewAdapter.
 * Tapping a row toggles its selection, with at most one row selected at a time.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.adapter.TransactionListViewAdapter;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;
import com.briterel.touchdoh.fsd.viewmodel.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PeriodCharacterDiaryActivity extends AppCompatActivity {

    /**
     * Extra keys read in onCreate and written again by goFoward, so the next screen gets the same
     * five values.
     */
    public static final String PERIOD_START = "PERIOD_START";
    public static final String PERIOD_END = "PERIOD_END";
    public static final String CHARACTER_ID = "CHARACTER_ID";
    public static final String SPENT_AMOUNT = "SPENT_AMOUNT";
    public static final String RECEIVED_AMOUNT = "RECEIVED_AMOUNT";

    /**
     * The row that was tapped last; tapping another clears this one's selection first.
     */
    private Transaction selectedTransaction;
    private TransactionListViewAdapter adapter;
    /**
     * Period bounds in milliseconds, as compared against timestamps multiplied by 1000.
     */
    private long periodStartDate;
    private long periodEndDate;
    private int characterId;
    private float spentAmount;
    private float receivedAmount;

    private TextView intervalTV;
    private TextView characterNameTV;
    private ImageView profileImageIV;
    private ListView transactionListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_period_character_diary);

        Bundle b = getIntent().getExtras();
        periodStartDate = b.getLong(PERIOD_START);
        periodEndDate = b.getLong(PERIOD_END);
        characterId = b.getInt(CHARACTER_ID);
        spentAmount = b.getFloat(SPENT_AMOUNT);
        receivedAmount = b.getFloat(RECEIVED_AMOUNT);

        intervalTV = findViewById(R.id.intervalTV);
        characterNameTV = findViewById(R.id.characterNameTV);
        profileImageIV = findViewById(R.id.profileImage);
        transactionListView = findViewById(R.id.transactionListView);

        final CharacterDM characterDM = new CharacterDM();
        characterDM.setId(characterId);
        final CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        // The object holds only its id when passed to read; the gender, name and nicknames used
        // below are then taken from that same object.
        characterDMDAO.read(characterDM);
        final String genderName = (characterDM.getGender()==CharacterDM.GENDER_MALE?"Mr ":"Ms ")+characterDM.getName();
        // The title uses the male or female nickname according to the stored gender.
        final String nickname = characterDM.getGender()==CharacterDM.GENDER_MALE?characterDM.getMaleNickname():characterDM.getFemaleNickname();
        characterNameTV.setText((nickname+" Diary").toUpperCase());
        profileImageIV.setImageResource(AppUtils.getCharacterProfileRes(genderName));

        List<Transaction> data = new ArrayList<>();
        List<ModelDM> models;
        TransactionDMDAOImpl transactionDMDAO = new TransactionDMDAOImpl();
        // Fetches all rows for this character ordered by modifiedDateTimeStamp descending, so the
        // kept rows stay newest first.
        models = transactionDMDAO.readField("characterId", characterId, "modifiedDateTimeStamp", " DESC");
        // Decoded once and shared by every row's Transaction.
        final Bitmap characterBitmap = BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterImageRes(genderName));
        for(ModelDM model:models) {
            // Timestamps are stored in seconds; the period bounds are in milliseconds
            long transactionTime = model.getModifiedDateTimeStamp() * 1000L;
            // Both bounds are inclusive. For example, a timestamp of 1000 s becomes 1000000 ms and
            // is kept when the start is at most 1000000 and the end at least 1000000.
            if(transactionTime>=periodStartDate && transactionTime<=periodEndDate) {
                TransactionDM transactionDM = (TransactionDM) model;
                int photoRes = 0;
                Uri photoUri = null;
                String userImage = transactionDM.getUserImage();
                // The user image is either a drawable resource id or a content uri
                if(userImage.length()>0) {
                    try {
                        // Text that parses as an integer becomes photoRes and photoUri stays null.
                        // Any other non-empty text goes to Uri.parse, and an empty string leaves
                        // both at 0 and null.
                        photoRes = Integer.parseInt(userImage);
                    } catch (NumberFormatException e){
                        photoUri = Uri.parse(userImage);
                    }
                }
                Transaction transaction = new Transaction(model.getId(), model.getModifiedDateTimeStamp()*1000L, transactionDM.getAmount(),
                        transactionDM.getTransactionType(), characterBitmap, photoUri, null, transactionDM.getUserNote());
                transaction.setHideActionBar(true);
                transaction.setPhotoRes(photoRes);
                data.add(transaction);
            }
        }
        adapter = new TransactionListViewAdapter(this, R.layout.transaction_list_item, data);

        // When no transaction falls in the period, a message is shown over the empty list.
        if(data.isEmpty()) {
            findViewById(R.id.noTransactionTV).setVisibility(View.VISIBLE);
        }
        transactionListView.setAdapter(adapter);
        transactionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final Transaction t = (Transaction) parent.getItemAtPosition(position);
                // Tap A selects A, and tapping A again deselects it. Tapping B while A is selected
                // clears A and selects B.
                if (selectedTransaction != null && selectedTransaction != t) {
                    selectedTransaction.setSelected(false);
                }
                selectedTransaction = t;
                selectedTransaction.setSelected(!selectedTransaction.isSelected());
                adapter.notifyDataSetChanged();

                // The 200 ms delay gives the refreshed list time to redraw before scrolling to the
                // tapped row.
                transactionListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        transactionListView.smoothScrollToPosition(position);
                    }
                }, 200);
            }
        });
        setIntervalText();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Forwards the same period, character and amounts unchanged.
     */
    public void goFoward(View view) {
        Intent intent = new Intent(this, ChooseMoodActivity.class);
        intent.putExtra(PERIOD_START, periodStartDate);
        intent.putExtra(PERIOD_END, periodEndDate);
        intent.putExtra(CHARACTER_ID, characterId);
        intent.putExtra(SPENT_AMOUNT, spentAmount);
        intent.putExtra(RECEIVED_AMOUNT, receivedAmount);
        startActivity(intent);
    }

    private void setIntervalText() {
        // Formats both bounds as day, short month name and four-digit year in the default locale,
        // then uppercases the whole range text.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String startDate = sdf.format(new Date(periodStartDate));
        String endDate = sdf.format(new Date(periodEndDate));
        intervalTV.setText((startDate+"   to   "+endDate).toUpperCase());
    }
}
