/*
 * Shows each MpesaTransaction as a row with the day of month, the upper-cased short month name,
 * the amount prefixed "KES" and a received or spent label. Transaction type 1 counts as received
 * and any other value as spent. That single test picks the label string and the colors of the date
 * and amount panels. Odd rows get a purple tint, and each call inflates a new row instead of
 * reusing convertView.
 */
package com.briterel.touchdoh.fsd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.viewmodel.MpesaTransaction;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MpesaListViewAdapter extends ArrayAdapter<MpesaTransaction> {

    /**
     * Row layout used for every inflation.
     */
    int layoutResourceId;

    public MpesaListViewAdapter(Context context, int layoutResourceId, MpesaTransaction[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public MpesaListViewAdapter(Context context, int layoutResourceId, List<MpesaTransaction> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId, null,false);

        if(position % 2 != 0) // shade odd rows
        {
            view.setBackgroundColor(Color.rgb(74,28,77));
        }

        TextView dayTV              = view.findViewById(R.id.dayTV);
        TextView monthTV            = view.findViewById(R.id.monthTV);
        TextView amountTV           = view.findViewById(R.id.amountTV);
        TextView txTypeTV           = view.findViewById(R.id.transactionTypeTV);
        View leftPanel              = view.findViewById(R.id.leftPanel);
        View centerPanel            = view.findViewById(R.id.centerPanel);

        MpesaTransaction mpesaTransaction = super.getItem(position);
        Calendar cal = Calendar.getInstance();
        // The transaction date is a millisecond timestamp read into a Calendar in the device's
        // default time zone. The day and month shown therefore follow local time.
        cal.setTimeInMillis(mpesaTransaction.getDate());

        // Concatenating with "" turns the int day (1 to 31) into text with no leading zero.
        dayTV.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        // "MMM" gives the default locale's abbreviated month, for example "Mar", shown here as
        // "MAR".
        monthTV.setText(new SimpleDateFormat("MMM").format(cal.getTime()).toUpperCase());

        // Amounts show as grouped whole numbers, so 12500.0 becomes "KES 12,500".
        amountTV.setText("KES " + formatAmount(mpesaTransaction.getAmount()));
        // Type 1 is labelled received; every other type, including 0, is labelled spent.
        txTypeTV.setText(mpesaTransaction.getTransactionType() == 1 ? getContext().getString(R.string.received) : getContext().getString(R.string.spent));

        // Uses the same type test as the label, so panel colors and label text always match.
        if(mpesaTransaction.getTransactionType() == 1){ // received
            leftPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveDate));
            centerPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorReceiveAmount));
        }else{
            leftPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpendDate));
            centerPanel.setBackgroundColor(getContext().getResources().getColor(R.color.colorSpendAmount));
        }

        return view;
    }

    /**
     * Thousands grouping with no decimals; fractions are rounded half-even.
     */
    String formatAmount(float amount){
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amount);
    }
}
