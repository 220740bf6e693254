/*
 * Builds one review row per PeriodicReview. The row holds profile and mood images, the upper-cased
 * nickname, a SPENT or RECEIVED label, the amount with "KSH", and a donut pie chart of what
 * percent of the period total that amount is. The transaction type picks which amount and period
 * total are used, along with the label and the center-text color. Reviewed entries get a tinted
 * background and a done marker. The review also carries a one-shot animate flag, which getView
 * clears as it starts the chart animation.
 */
package com.briterel.touchdoh.fsd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.viewmodel.PeriodicReview;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PeriodicListViewAdapter extends ArrayAdapter<PeriodicReview> {

    /**
     * Layout resource inflated anew for each row.
     */
    int layoutResourceId;

    public PeriodicListViewAdapter(Context context, int layoutResourceId, PeriodicReview[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public PeriodicListViewAdapter(Context context, int layoutResourceId, List<PeriodicReview> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId, null,false);

        // Views are fetched through getViewById and cast to their expected types, so pie_chart in
        // the layout must be a PieChart.
        PieChart mChart = (PieChart) getViewById(view,R.id.pie_chart);
        ImageView profileIV = (ImageView) getViewById(view,R.id.profileImage);
        ImageView moodIV = (ImageView) getViewById(view,R.id.moodIV);
        TextView characterNameTV = (TextView) getViewById(view,R.id.characterNameTV);
        TextView transactionTypeTV = (TextView) getViewById(view,R.id.transactionTypeTV);
        TextView amountTV = (TextView) getViewById(view,R.id.amountTV);
        View reviewDoneView = getViewById(view,R.id.reviewDoneView);

        int defaultColor = Color.TRANSPARENT;
        PeriodicReview periodicReview = getItem(position);
        view.setBackgroundColor(periodicReview.isReviewed() ? getContext().getResources().getColor(R.color.colorReviewedListItem) : defaultColor);

        // transaction type 0 is spent, anything else is received
        float amount;
        if(periodicReview.getTransactionType() == PeriodicReview.TX_TYPE_SPEND){
            amount = periodicReview.getSpentAmount();
        }else{
            amount = periodicReview.getRecievedAmount();
        }

        int amountPercentage;
        if(periodicReview.getTransactionType() == PeriodicReview.TX_TYPE_SPEND){
            // The percentage is rounded to the nearest int. For example, 250 spent out of a period
            // spend of 1000 gives 25.
            amountPercentage = Math.round((periodicReview.getSpentAmount() / periodicReview.getPeriodTotalSpend()) * 100f);
        }else{
            amountPercentage = Math.round((periodicReview.getRecievedAmount() / periodicReview.getPeriodTotalReceive()) * 100f);
        }

        profileIV.setImageResource(periodicReview.getProfileImageRes());
        moodIV.setImageResource(periodicReview.getMoodIconRes());
        characterNameTV.setText(periodicReview.getNickname().toUpperCase());
        transactionTypeTV.setText(periodicReview.getTransactionType() == PeriodicReview.TX_TYPE_SPEND? "SPENT" : "RECEIVED");
        transactionTypeTV.setTextColor(getContext().getResources().getColor(periodicReview.getTransactionType() == PeriodicReview.TX_TYPE_SPEND? R.color.colorSpendAmount : R.color.colorReceiveAmount));
        reviewDoneView.setVisibility(periodicReview.isReviewed() ? View.VISIBLE : View.GONE);

        amountTV.setText(formatAmount(amount) + " KSH");

        // enter data
        ArrayList<PieEntry> entries = new ArrayList<>();
        // Two slices make the amount fill exactly amountPercentage of the ring. With amount 250 at
        // 25%, the second slice is 250 * 75 / 25 = 750, so 250 of 1000 is drawn. A percentage of
        // zero or below gets one full slice instead, which also keeps the division from running
        // with a zero divisor.
        if(amountPercentage > 0){
            entries.add(new PieEntry(amount));
            entries.add(new PieEntry(amount * (100 - amountPercentage) / amountPercentage));
        }else{
            entries.add(new PieEntry(100f));
        }

        // the colors that will fill the pie chart
        ArrayList<Integer> colors = new ArrayList<>();

        // pastel colors
        for (int c : ColorTemplate.PASTEL_COLORS) {
            // The palette is the library's pastel colors followed by its material colors. Only the
            // entry at this row's position is used, so each position has its own slice color.
            colors.add(c);
        }
        // material colors
        for (int c : ColorTemplate.MATERIAL_COLORS) {
            colors.add(c);
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        // No gap between slices and no enlargement on selection, so the ring reads as one band.
        dataSet.setSliceSpace(0);
        dataSet.setSelectionShift(0);

        if(amountPercentage > 0){
            // The first slice, the amount, takes this position's palette color; the remainder uses
            // the empty-chart color.
            int[] colorsPieChart = {colors.get(position),getContext().getResources().getColor(R.color.colorPieChartEmpty)};
            dataSet.setColors(colorsPieChart);
        }else{
            // With a single full slice, the whole ring is drawn in the empty color.
            dataSet.setColor(getContext().getResources().getColor(R.color.colorPieChartEmpty));
        }

        // Modifying the views
        PieData data = new PieData(dataSet);
        // Values, legend and description are hidden, so only the ring and its center percentage
        // show.
        data.setDrawValues(false);
        mChart.getLegend().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setTransparentCircleRadius(0);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.TRANSPARENT);
        // An 80% hole leaves a thin ring with room for the center text.
        mChart.setHoleRadius(80f);
        mChart.setDrawCenterText(true);

        // Taps and rotation are disabled, so the chart only displays in the list.
        mChart.setHighlightPerTapEnabled(false);
        mChart.setRotationEnabled(false);

        mChart.setCenterTextColor(getContext().getResources().getColor(periodicReview.getTransactionType() == PeriodicReview.TX_TYPE_SPEND? R.color.colorSpendAmount : R.color.colorReceiveAmount));
        mChart.setCenterText(amountPercentage + "%");
        // undo all highlights
        mChart.highlightValues(null);
        mChart.setData(data);
        // Redraws the chart with the data just set.
        mChart.invalidate();

        // The flag is cleared before animating. Because it lives on the item, later binds of the
        // same review draw the chart without animation.
        if(periodicReview.isAnimate()){
            periodicReview.setAnimate(false);
            mChart.animateX(1400, Easing.EasingOption.EaseInQuad);
        }

        return view;
    }

    /**
     * Thin wrapper over findViewById; callers cast the result.
     */
    View getViewById(View view,int id){
        return view.findViewById(id);
    }

    /**
     * Same grouping pattern as amountTV's other adapters: no decimals, rounded half-even.
     */
    String formatAmount(float amount){
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amount);
    }
}
