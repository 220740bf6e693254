/*
 * Plots each character's balance over the current month as stepped lines, with a grey projected
 * trend after a shared TODAY mark. onCreate builds a row of character heads and configures the
 * chart, then calls setChartData(null) once to build every data set. For N characters, sets 0 to
 * N-1 hold the actual history and sets N to 2N-1 hold the trends, so sets i and N+i belong to the
 * same character. Tapping a head hides every other character's pair of sets, and tapping it again
 * shows them all. Tapping points either opens a character screen or, on a second tap, the
 * transaction's detail screen.
 */
package com.briterel.touchdoh.fsd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.briterel.touchdoh.fsd.db.dao.CharacterDMDAO;
import com.briterel.touchdoh.fsd.db.dao.TransactionDMDAO;
import com.briterel.touchdoh.fsd.db.dao.impl.CharacterDMDAOImpl;
import com.briterel.touchdoh.fsd.db.dao.impl.TransactionDMDAOImpl;
import com.briterel.touchdoh.fsd.db.model.CharacterDM;
import com.briterel.touchdoh.fsd.db.model.ModelDM;
import com.briterel.touchdoh.fsd.db.model.TransactionDM;
import com.briterel.touchdoh.fsd.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BalanceGraphActivity extends AppCompatActivity implements OnChartValueSelectedListener, OnChartGestureListener {

    private MyLineChart mChart;
    private LinearLayout characterLayout;
    /**
     * selectedView is the hover overlay of the currently chosen character, or null while every
     * character is shown.
     */
    private View selectedView, selectedHoverView;

    private List<ModelDM> characters;

    /**
     * Transaction entry tapped last; a second tap on the same entry opens its details.
     */
    private MyLineEntry selectedLineEntry;

    /**
     * X position shared by every character's current balance point and by the TODAY axis label.
     */
    private int todayPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_balance_graph);

        characterLayout = findViewById(R.id.characterLayout);

        // Create a character selector bar
        CharacterDMDAO characterDMDAO = new CharacterDMDAOImpl();
        characters = characterDMDAO.readAll();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        for(int i = 0; i < characters.size(); i++){
            final CharacterDM characterDM = (CharacterDM) characters.get(i);
            View layoutView = inflater.inflate(R.layout.character_head_layout, characterLayout, false);

            final ImageView characterView = layoutView.findViewById(R.id.characterIV);
            final ImageView characterHoverView = layoutView.findViewById(R.id.characterHoverIV);


            // The "Mr "/"Ms " prefixed name is the key that the profile image lookup and the other
            // screens' CHARACTER_NAME extra receive.
            String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + characterDM.getName();

            // The hover view carries its CharacterDM, which the click handler passes to
            // setChartData.
            characterHoverView.setTag(characterDM);
            characterView.setImageResource(AppUtils.getCharacterProfileRes(genderName));
            characterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking any head first hides the previous selection's overlay.
                    if(selectedView != null)
                    {
                        selectedView.setVisibility(View.INVISIBLE);
                    }
                    // Clicking the already-selected head deselects it and shows every character
                    // again.
                    if(selectedView == characterHoverView)
                    {
                        selectedView.setVisibility(View.INVISIBLE);
                        selectedView = null;
                        setChartData(null);
                    }
                    else
                    {
                        selectedView = characterHoverView;
                        selectedView.setVisibility(View.VISIBLE);

                        // The tag is the same object taken from characters, so indexOf in
                        // setChartData finds its position.
                        setChartData((CharacterDM)selectedView.getTag());
                    }
                }
            });

            characterLayout.addView(layoutView);
        }

        // Initialize the chart view
        mChart = findViewById(R.id.line_chart);
        mChart.setOnChartGestureListener(this);
        mChart.setOnChartValueSelectedListener(this);

        mChart.setDrawGridBackground(false);

        mChart.setValueUpBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.receive_marker));
        mChart.setValueDownBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.spend_marker));
        // Up/down markers are shown only while a single character is selected; setChartData
        // toggles this.
        mChart.setDrawValueUpDownBitmapEnabled(false);


        // no description text
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);

        mChart.setDrawMarkers(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(true);

        mChart.getAxisRight().setEnabled(false);
        mChart.setHighlightPerDragEnabled(false);

        mChart.setVisibleXRangeMaximum(5);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.TOP);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setXOffset(50f);
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public int getDecimalDigits() {
                return 0;
            }

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Only the tick at todayPos gets a label; every other x value is left blank.
                return value == todayPos ? "TODAY" : "";
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setXOffset(10f);

        mChart.getLegend().setEnabled(false);

        // The first call with null builds the data; later calls only change which sets are
        // visible.
        setChartData(null);

        mChart.animateX(2500);
    }

    /**
     * With a character given, it needs the data already built by the null call, since it reads
     * mChart.getData() unchecked.
     */
    private void setChartData(CharacterDM characterDM){

        TransactionDMDAO transactionDMDAO = new TransactionDMDAOImpl();

        if(characterDM != null){
            int pos = characters.indexOf(characterDM);

            for(int i = 0; i < mChart.getData().getDataSetCount(); i++){
                LineDataSet set = (LineDataSet) mChart.getData().getDataSetByIndex(i);

                // Keeps only the character's history set at pos and its trend set at N+pos; with 3
                // characters and pos 1, sets 1 and 4 stay visible.
                set.setVisible(i == pos || i == (characters.size() + pos));
                set.setHighlightEnabled(i == pos || i == (characters.size() + pos));

            }

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

            mChart.setDrawValueUpDownBitmapEnabled(true);

            mChart.invalidate();
        }else{
            // If data already exists, a null argument just makes every set visible again.
            if (mChart.getData() != null && mChart.getData().getDataSetCount() > 0) {
                for(int i = 0; i < mChart.getData().getDataSetCount(); i++){
                    LineDataSet set = (LineDataSet) mChart.getData().getDataSetByIndex(i);
                    set.setVisible(true);
                    set.setHighlightEnabled(true);
                }

                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();

                mChart.setDrawValueUpDownBitmapEnabled(false);

                mChart.invalidate();
            }
            else{

                Calendar todayC = Calendar.getInstance();

                int month = todayC.get(Calendar.MONTH); // month is 0-based!
                int yr = todayC.get(Calendar.YEAR);


                ((TextView)findViewById(R.id.monthTV)).setText(new SimpleDateFormat("MMM yyyy").format(todayC.getTime()).toUpperCase());


                // Room for one history set and one trend set per character.
                LineDataSet[] sets = new LineDataSet[characters.size() * 2];

                Float[][] futureTrend = new Float[characters.size()][];
                int maxCount = 0;

                for(int i = 0; i < characters.size(); i++){
                    ArrayList<Entry> values = new ArrayList<>();

                    CharacterDM character = (CharacterDM) characters.get(i);

                    String genderName = (character.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + character.getName();

                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), AppUtils.getCharacterProfileRes(genderName));

                    // Transactions are read per character and then filtered to the current
                    // calendar month and year.
                    List<ModelDM> transactionDMs = transactionDMDAO.readField("characterId", character.getId());

                    List<Float> trendList = new ArrayList<>();

                    int count = 0;

                    for(int j = 0; j < transactionDMs.size(); j++){
                        TransactionDM transactionDM = (TransactionDM) transactionDMs.get(j);

                        Calendar transactionC = Calendar.getInstance();
                        // The stored timestamp is in seconds; the long multiply turns it into
                        // milliseconds without int overflow.
                        transactionC.setTimeInMillis(transactionDM.getModifiedDateTimeStamp() * 1000L);

                        if(transactionC.get(Calendar.MONTH) == month &&
                                transactionC.get(Calendar.YEAR) == yr){

                            count++;

                            // X is the running count of this month's transactions (1, 2, 3, …),
                            // not the day of the month.
                            MyLineEntry lineEntry = new MyLineEntry(count,
                                    transactionDM.getBalance(),
                                    Bitmap.createScaledBitmap(bmp, 100, 100, false));

                            lineEntry.setData(transactionDM);

                            values.add(lineEntry
                            );

                            // Receipts add to the balance and every other type subtracts.
                            int sign = transactionDM.getTransactionType() == TransactionDM.TRANSACTION_TYPE_RECEIVE ? 1 : -1;

                            if(trendList.isEmpty()){
                                // The trend replays this month's transactions on top of the
                                // current balance; with balance 100, a receipt of 20 and a spend
                                // of 5, it yields 120 then 115.
                                trendList.add(character.getBalance() + (sign * transactionDM.getAmount()));
                            }else{
                                trendList.add(trendList.get(trendList.size() - 1) + (sign * transactionDM.getAmount()));
                            }
                        }
                    }

                    futureTrend[i] = trendList.toArray(new Float[]{});

                    // Placed at count + 1 for now; the next loop moves it to todayPos. It carries
                    // the CharacterDM, so tapping it opens the character screen.
                    MyLineEntry lastLineEntry = new MyLineEntry(count + 1,
                            character.getBalance(),
                            Bitmap.createScaledBitmap(bmp, 100, 100, false));

                    lastLineEntry.setDrawIconEnabled(true);
                    lastLineEntry.setData(character);

                    values.add(lastLineEntry);

                    sets[i] = getLineDataSet(values, "DataSet " + (i + 1), false);

                    // maxCount is the largest monthly transaction count across characters, so
                    // every character's today point shares one x value.
                    if(count > maxCount) maxCount = count;
                }

                ((MyLineChartRenderer)mChart.getRenderer()).setTodayPos(maxCount + 3);
                // With maxCount 4, todayPos is 7, a gap of at least two units after the last
                // history point.
                todayPos = maxCount + 3;

                // move each character's current balance entry to today's position
                for(int i = 0; i < characters.size(); i ++){
                    List<Entry> values = sets[i].getValues();

                    Entry lastLineEntry = values.get(values.size() - 1);
                    lastLineEntry.setX(maxCount + 3);
                }

                // start drawing future trend
                for(int i = 0; i < characters.size(); i ++){
                    ArrayList<Entry> values = new ArrayList<>();

                    // Each trend line starts at today's balance, so it continues from the end of
                    // the history line.
                    MyLineEntry firstLineEntry = new MyLineEntry(maxCount + 3, ((CharacterDM)characters.get(i)).getBalance(), null);
                    values.add(firstLineEntry);

                    // Trend points start three units after today; with maxCount 4 they run 10, 11,
                    // 12, and so on.
                    int xPos = maxCount + 6;
                    for(int j = 0; j < futureTrend[i].length; j++, xPos++){

                        MyLineEntry lineEntry = new MyLineEntry(xPos, futureTrend[i][j], null);

                        values.add(lineEntry);

                        // The final trend point is pushed to 2·maxCount + 6 (14 when maxCount is
                        // 4), so all trends end at the same x.
                        if(j + 1 == futureTrend[i].length)
                            lineEntry.setX((maxCount * 2) + 6);
                    }

                    sets[i + characters.size()] = getLineDataSet(values, "DataSet " + (i + characters.size() + 1), true);
                }

                // Three units beyond the furthest trend point, so the last point is not drawn on
                // the edge.
                mChart.getXAxis().setAxisMaximum((maxCount * 2) + 9);

                // create a data object with the datasets
                LineData data = new LineData(sets);

                // set data
                mChart.setData(data);

                // Starts zoomed in twofold on x and sixfold on y, anchored at the origin.
                mChart.zoom(2, 6, 0, 0);
            }
        }
    }

    public int getTransactionDate(int time){
        // Seconds are widened to long before multiplying, so timestamps past about 2.1 million
        // seconds do not overflow.
        long timeInMillis = ((long)time) * 1000L;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeInMillis);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    public void goBack(View view){
        finish();
    }

    /**
     * Trend sets are grey and history sets use the app's line color; all are stepped, so each
     * balance holds flat until the next point.
     */
    private LineDataSet getLineDataSet(ArrayList<Entry> values, String name, boolean future){
        int[] colors = ColorTemplate.JOYFUL_COLORS;

        LineDataSet set = new LineDataSet(values, name);
        set.setColor(future ? Color.GRAY : getResources().getColor(R.color.colorLineGraph));
        set.setCircleColor(colors[0]);
        set.setLineWidth(2f);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setCircleRadius(6f);
        set.setDrawCircleHole(false);
        set.setCircleColorHole(Color.RED);
        set.setCircleHoleRadius(3f);
        set.setDrawCircles(false);
        set.setValueTextSize(14f);
        set.setValueTextColor(Color.DKGRAY);
        set.setDrawFilled(false);
        set.setFormLineWidth(1f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set.setFormSize(15f);
        set.setFillColor(Color.WHITE);
        set.setMode(LineDataSet.Mode.STEPPED);
        set.setHighlightEnabled(true);
        set.setDrawHighlightIndicators(false);

        return set;
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

    }

    @Override
    public void onChartLongPressed(MotionEvent me) {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {

    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // Trend entries never receive data through setData, so taps on them pass this check and do
        // nothing.
        if(e.getData() != null){

            if(e.getData() instanceof CharacterDM){

                CharacterDM characterDM = (CharacterDM) e.getData();

                String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + characterDM.getName();

                Intent intent = new Intent(this, CharacterActivity.class);
                intent.putExtra("CHARACTER_NAME", genderName);

                startActivity(intent);
            }else{
                TransactionDM transactionDM = (TransactionDM) e.getData();
                CharacterDM characterDM = null;
                // Finds the transaction's character by matching ids within the loaded list.
                for(ModelDM modelDM : characters){
                    if(modelDM.getId() == transactionDM.getCharacterId()){
                        characterDM = (CharacterDM) modelDM;
                        break;
                    }
                }

                // The first tap on a transaction only selects it; another tap on that same entry
                // opens CharacterTransactionActivity, and a tap on a different entry clears the
                // old selection.
                if(selectedLineEntry != null){
                    if (selectedLineEntry != e){
                        selectedLineEntry.setSelected(false);
                    }
                    else
                    {
                        String genderName = (characterDM.getGender() == CharacterDM.GENDER_MALE ? "Mr " : "Ms ") + characterDM.getName();
                        Intent intent = new Intent(this, CharacterTransactionActivity.class);
                        intent.putExtra("CHARACTER_NAME", genderName);
                        intent.putExtra("TRANSACTION_ID", transactionDM.getId());

                        startActivity(intent);
                    }
                }

                selectedLineEntry = (MyLineEntry) e;
                selectedLineEntry.setSelected(true);
            }
        }
    }

    @Override
    public void onNothingSelected() {

    }
}
