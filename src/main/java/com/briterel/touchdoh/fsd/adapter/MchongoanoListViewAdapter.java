/*
 * Renders each Mchongoano as a newly inflated row. The text is shown in full, or cut to its first
 * two space-separated words plus "..." when the item is locked. Locked rows also show the lock
 * icon, drop to 60% opacity and get a transparent background. Unlocked rows use the list-row color
 * at full opacity.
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

import com.briterel.touchdoh.fsd.R;
import com.briterel.touchdoh.fsd.viewmodel.Mchongoano;

import java.util.List;

public class MchongoanoListViewAdapter extends ArrayAdapter<Mchongoano> {

    int layoutResourceId;

    public MchongoanoListViewAdapter(Context context, int layoutResourceId, Mchongoano[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public MchongoanoListViewAdapter(Context context, int layoutResourceId, List<Mchongoano> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(layoutResourceId, null,false);

        TextView mchongoanoTV = view.findViewById(R.id.mchongoanoTV);
        ImageView lockedIV = view.findViewById(R.id.lockedIV);

        Mchongoano mchongoano = super.getItem(position);
        String stringToSet = mchongoano.getText();

        // locked entries only show their first two words
        if(mchongoano.isLocked()){
            String []strings = stringToSet.split(" ");
            // Text is split on single spaces, so "one two three" becomes "one two...".
            stringToSet = strings[0] + " " + strings[1] + "...";
        }

        mchongoanoTV.setText(stringToSet);
        // When unlocked, the lock icon is set to GONE, so it takes no space in the row.
        lockedIV.setVisibility(mchongoano.isLocked() ? View.VISIBLE : View.GONE);

        view.setAlpha(mchongoano.isLocked() ? 0.6f : 1f);
        // The background is the inverse of the lock state: colored when unlocked and transparent
        // when locked.
        view.setBackgroundColor(!mchongoano.isLocked() ? getContext().getResources().getColor(R.color.colorMusicListRow) : Color.TRANSPARENT);

        return view;
    }
}
