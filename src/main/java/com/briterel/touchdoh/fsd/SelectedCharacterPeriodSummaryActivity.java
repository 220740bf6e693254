/*
 * Shows one character's income and spending over a date period. It loads the character, sums the
 * transactions of all active characters inside the period, and draws two ring charts that give
 * this character's share of all received and all spent amounts. setIntervalText formats the period
 * and then calls getCharacterPeriodReviews. That call recomputes every amount, the summary
 * sentence and both charts, so nextPeriod and prevPeriod only move the bounds and call it again.
 * The period bounds are epoch milliseconds, and the amount fields are shared state that goFoward
 * passes on.
 */
package com.briterel.touchdoh.fsd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectedCharacterPeriodSummaryActivity extends AppCompatActivity {
    /**
     * Intent extra keys used by the screens that open this one and by the extras goFoward sends to
     * PeriodCharacterDiaryActivity.
     */
    public static final String RECEIVED_AMOUNT = "RECEIVED_AMOUNT";
    public static final String PERIOD_START = "PERIOD_START";
    public static final String PERIOD_END = "PERIOD_END";
    public static final String CHARACTER_ID = "CHARACTER_ID";
    public static final String SPENT_AMOUNT = "SPENT_AMOUNT";
    public static final String TOTAL_RECEIVED_AMOUNT = "TOTAL_RECEIVED_AMOUNT";
    public static final String TOTAL_SPENT_AMOUNT = "TOTAL_SPENT_AMOUNT";
    /**
     * Sums for every active character in the period; they are the denominators of the chart
     * percentages.
     */
    private float totalReceivedAmount;
    private float totalSpentAmount;
    /**
     * Sums for the selected character alone; they are the numerators of the chart percentages.
     */
    private float receivedAmount;
    private float spentAmount;
    private String genderName;
    private CharacterDM characterDM;
    /**
     * Period bounds in epoch milliseconds, both treated as inclusive when transactions are
     * filtered.
     */
    private long periodStartDate;
    private long periodEndDate;
    private int characterId;
    private TextView intervalTV;
    private View dialogueBox;
    private TextView spentAmountTV;
    private TextView receivedAmountTV;
    private TextView characterNameTV;
    private TextView characterSummaryTV;
    private ImageView characterIV;
    private TextView balanceAmountTV;
    private PieChart receivePieChart;
    private PieChart spentPieChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_character_period_summary);

        // The four amount extras are read here, but getCharacterPeriodReviews resets them and sums
        // them again from the database. Only the period bounds and the character id from the
        // intent shape what is shown.
        Bundle bundle = getIntent().getExtras();
        periodStartDate = bundle.getLong(PERIOD_START);
        periodEndDate = bundle.getLong(PERIOD_END);
        characterId = bundle.getInt(CHARACTER_ID);
        spentAmount = bundle.getFloat(SPENT_AMOUNT);
        receivedAmount = bundle.getFloat(RECEIVED_AMOUNT);
        totalSpentAmount = bundle.getFloat(TOTAL_SPENT_AMOUNT);
        totalReceivedAmount = bundle.getFloat(TOTAL_RECEIVED_AMOUNT);

        intervalTV = findViewById(R.id.intervalTV);
        dialogueBox = findViewById(R.id.dialogueBox);
        characterNameTV = findViewById(R.id.characterNameTV);
        characterSummaryTV = findViewById(R.id.characterSummaryTV);
        characterIV = findViewById(R.id.characterIV);
        //PieChart
        receivePieChart = findViewById(R.id.receive_pie_chart);
        spentPieChart = findViewById(R.id.spent_pie_chart);
        spentAmountTV = findViewById(R.id.spentAmountTV);
        receivedAmountTV = findViewById(R.id.receiveAmountTV);
        balanceAmountTV = findViewById(R.id.balanceAmountTV);

        // Only the id is set here; the later calls rely on read to fill in the balance, gender,
        // name and nicknames of that row.
        characterDM = new CharacterDM();
        characterDM.setId(characterId);
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        characterDMDAO.read(characterDM);
        balanceAmountTV.setText("KES " + formatAmount(characterDM.getBalance()));

        // get character details
        genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") +
                characterDM.getName();
        String nickName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? characterDM.getMaleNickname() : characterDM.getFemaleNickname()).toUpperCase();
        characterNameTV.setText(nickName);

        characterIV.setImageResource(AppUtils.getCharacterImageRes(genderName));
        // Tapping the image only reveals the dialogue box; nothing in this class hides it again.
        characterIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogueBox.setVisibility(View.VISIBLE);
            }
        });

        setIntervalText();
    }

    /**
     * Prints whole numbers with thousands grouping, so 1234567.6 becomes 1,234,568.
     */
    private String formatAmount(float amount) {
        return new DecimalFormat("#,###,###").format(amount);
    }

    /**
     * Builds two slices so that the first is the given percentage of the ring. For example, a value
     * of 250 at 25% adds a slice of 750, making 250 a quarter of 1000. A percentage of 0 or below
     * draws a single empty-coloured slice.
     */
    private PieData getPieData(float value, int percentage, int color) {
        ArrayList<PieEntry> yVals1 = new ArrayList<>();
        if (percentage > 0) {
            yVals1.add(new PieEntry(value));
            // At 100% this second slice is 0, so the coloured slice fills the whole ring.
            yVals1.add(new PieEntry((value * (100 - percentage)) / percentage));
        } else {
            yVals1.add(new PieEntry(100));
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(0);
        if (percentage > 0) {
            dataSet.setColors(new int[]{color, getResources().getColor(R.color.colorPieChartEmpty)});
        } else {
            dataSet.setColor(getResources().getColor(R.color.colorPieChartEmpty));
        }
        PieData data = new PieData(dataSet);
        data.setDrawValues(false);

        return data;
    }

    /**
     * Turns the chart into a static ring with no legend, description, taps, rotation or highlight.
     * The hole is transparent at 80% radius, and its centre shows the given text in the slice
     * colour. The data is set before invalidate and the 1.4 second sweep, so the new slices are
     * the ones that are drawn and animated.
     */
    private void setUpPieChart(PieChart mChart, PieData data, String text, int textColor) {
        Legend legend = mChart.getLegend();
        legend.setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTransparentCircleRadius(0f);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        mChart.setHoleRadius(80f);
        mChart.setDrawCenterText(true);
        mChart.setHighlightPerTapEnabled(false);
        mChart.setClickable(false);
        mChart.setRotationEnabled(false);
        mChart.setCenterTextColor(textColor);
        mChart.setCenterText(text);
        mChart.highlightValues(null);
        mChart.setData(data);
        mChart.invalidate();
        mChart.animateX(1400, Easing.EasingOption.EaseInQuad);
    }

    /**
     * Both bounds are shown with the dd MMM yyyy pattern and upper-cased. The sums that follow use
     * the same fields, so the label and the figures always describe one period.
     */
    private void setIntervalText() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String formattedStartDate = sdf.format(new Date(periodStartDate));
        String formattedEndDate = sdf.format(new Date(periodEndDate));
        intervalTV.setText((formattedStartDate + "   to   " + formattedEndDate).toUpperCase());

        getCharacterPeriodReviews();
    }

    private void getCharacterPeriodReviews() {
        // Summed as PeriodicReviewActivity sums them: the active characters' transactions inside
        // the period (both bounds inclusive), type 1 received and type 0 spent.
        receivedAmount = 0;
        spentAmount = 0;
        totalReceivedAmount = 0;
        totalSpentAmount = 0;
        TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();
        // Each active character's transactions are read once. The totals take all of them, while a
        // match on characterId also adds to the selected character's own sums. Transactions of
        // inactive characters count in neither.
        for (ModelDM character : new CharacterDMDAOImpl().readField("active", 1)) {
            boolean selected = character.getId() == characterId;
            for (ModelDM model : transactionDMDAO.readField("characterId", character.getId())) {
                // The stored timestamp is multiplied by 1000 to match the millisecond bounds; the
                // 1000L keeps the product in long arithmetic.
                long transactionTime = model.getModifiedDateTimeStamp() * 1000L;
                if (transactionTime < periodStartDate || transactionTime > periodEndDate) continue;
                TransactionDM transactionDM = (TransactionDM) model;
                // Transactions whose type is neither receive nor spend are left out of every sum.
                if (transactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_RECEIVE) {
                    totalReceivedAmount += transactionDM.getAmount();
                    if (selected) receivedAmount += transactionDM.getAmount();
                } else if (transactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_SPEND) {
                    totalSpentAmount += transactionDM.getAmount();
                    if (selected) spentAmount += transactionDM.getAmount();
                }
            }
        }

        spentAmountTV.setText("KES " + formatAmount(spentAmount));
        receivedAmountTV.setText("KES " + formatAmount(receivedAmount));

        // The opening amount is worked back from the current balance. A balance of 500 after
        // spending 200 and receiving 300 gives 500 + 200 - 300 = 400.
        float prevAmount = characterDM.getBalance() + spentAmount - receivedAmount;

        // The sentence gives the start day, the opening amount, the received and spent sums and
        // the current balance. " cash" is added after the name unless genderName already ends in
        // "cash".
        String description = "Niaje, naitwa " + genderName + " na niko hapa kukuhelp kusave your " + characterDM.getName() + (genderName.toLowerCase().endsWith("cash") ? "" : " cash") + ". Nilianza "
                + new SimpleDateFormat("dd MMM").format(new Date(periodStartDate)) + " na " + formatAmount(prevAmount) + " KSH. Nikareceive " + formatAmount(receivedAmount) +
                " KSH, nikaspend " + formatAmount
                (spentAmount) + " KSH, na sasa niko na " + formatAmount(characterDM.getBalance()) + " KSH.";

        characterSummaryTV.setText(description.toUpperCase());

        // Pie Chart
        int recievepercentage = Math.round(receivedAmount * 100 / totalReceivedAmount);
        int spentpercentage = Math.round(spentAmount * 100 / totalSpentAmount);
        int colorReceive = getResources().getColor(R.color.colorReceiveAmount);
        int colorSpent = getResources().getColor(R.color.colorSpendAmount);
        PieData receivePieData = getPieData(receivedAmount, recievepercentage, colorReceive);
        PieData spentPieData = getPieData(spentAmount, spentpercentage, colorSpent);

        setUpPieChart(receivePieChart, receivePieData, recievepercentage + "%", colorReceive);
        setUpPieChart(spentPieChart, spentPieData, spentpercentage + "%", colorSpent);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Sends the period bounds and this character's own sums onward; the all-character totals are
     * not passed.
     */
    public void goFoward(View view) {
        Intent intent = new Intent(this, PeriodCharacterDiaryActivity.class);
        intent.putExtra(PERIOD_START, periodStartDate);
        intent.putExtra(PERIOD_END, periodEndDate);
        intent.putExtra(CHARACTER_ID, characterId);
        intent.putExtra(SPENT_AMOUNT, spentAmount);
        intent.putExtra(RECEIVED_AMOUNT, receivedAmount);
        startActivity(intent);
    }

    public void goSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    /**
     * Shifts the start one week later and sets the end to just before seven days after the new
     * start. For example, a start of the 1st at 10:00 becomes the 8th, ending just before the 15th
     * at 10:00. The amounts, texts and charts are summed again for the new period.
     */
    public void nextPeriod(View view) {
        // using next week as sample
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(periodStartDate);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        periodStartDate = calendar.getTimeInMillis();

        // Seven days are added to the new start and 1 ms is taken off. Because the filter includes
        // both bounds, this keeps the next period's first instant out of this one.
        calendar.add(Calendar.DAY_OF_WEEK, 7);
        periodEndDate = calendar.getTimeInMillis() - 1;

        setIntervalText();
    }

    /**
     * Mirrors nextPeriod in the other direction. The start moves back one week and the end becomes
     * 1 ms before seven days after the new start, so a start on the 15th becomes the 8th, ending
     * just before the 15th.
     */
    public void prevPeriod(View view) {
        // using previous week as sample
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(periodStartDate);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        periodStartDate = calendar.getTimeInMillis();

        calendar.add(Calendar.DAY_OF_WEEK, 7);
        periodEndDate = calendar.getTimeInMillis() - 1;

        setIntervalText();
    }
}
