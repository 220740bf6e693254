/*
 * Shows each Sms as a row with its date and content, inflating a new row on every call. When an
 * Sms has no content, the filled row is dropped and an empty TextView is returned in its place.
 */
package com.briterel.touchdoh.fsd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.viewmodel.Sms;

import java.util.List;

public class SmsInboxListAdapter extends ArrayAdapter<Sms> {

    int layoutResourceId;

    public SmsInboxListAdapter(Context context, int layoutResourceId, Sms[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public SmsInboxListAdapter(Context context, int layoutResourceId, List<Sms> data) {
        super(context,layoutResourceId,data);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId,null,false);

        TextView dateTV = view.findViewById(R.id.dateTV);
        TextView msgTV = view.findViewById(R.id.msgTV);

        Sms sms = super.getItem(position);
        // getDate is set directly as the text, in whatever form the Sms holds; no formatting
        // happens here.
        dateTV.setText(sms.getDate());
        msgTV.setText(sms.getContent());

        // messages without content get an empty placeholder row
        return sms.getContent() == null ? new TextView(getContext()) : view;
    }
}
