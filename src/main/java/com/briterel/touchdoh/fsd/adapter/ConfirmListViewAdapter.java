/*
 * Binds each CharacterAllocation to a newly inflated row. The row shows the avatar, the
 * upper-cased nickname, the signed allocation and the total, with odd rows shaded and inactive
 * entries dimmed. getView ignores convertView, so every call builds a row from the layout.
 * formatAmount supplies the grouped whole-number text for both the allocation and the total.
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
import com.briterel.touchdoh.fsd.viewmodel.CharacterAllocation;

import java.text.DecimalFormat;
import java.util.List;

public class ConfirmListViewAdapter extends ArrayAdapter<CharacterAllocation> {

    /**
     * Layout inflated for every row; both constructors set it once.
     */
    int layoutResourceId;

    public ConfirmListViewAdapter(Context context, int layoutResourceId, CharacterAllocation[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    public ConfirmListViewAdapter(Context context, int layoutResourceId, List<CharacterAllocation> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is never reused, so rows that scroll back into view are rebuilt each time.
        // No parent is passed, so the root layout params of the layout are not applied.
        View view = inflater.inflate(layoutResourceId, null,false);

        if(position % 2 != 0) // shade odd rows
        {
            view.setBackgroundColor(Color.rgb(74,28,77));
        }

        ImageView avatarIV      = view.findViewById(R.id.avatarIV);
        TextView nameTV         = view.findViewById(R.id.nameTV);
        TextView allocatedTV    = view.findViewById(R.id.allocatedTV);
        TextView totalTV        = view.findViewById(R.id.totalTV);

        CharacterAllocation allocation = super.getItem(position);
        boolean isActive = allocation.isActive();
        float allocationAmt = allocation.getAllocation();

        // Inactive allocations stay in the list but are drawn at 30% opacity.
        view.setAlpha(isActive ? 1f : 0.3f);
        avatarIV.setImageBitmap(allocation.getPhoto());
        nameTV.setText(allocation.getNickname().toUpperCase());
        // Only positive amounts get a "+" prefix, and negatives keep the minus from DecimalFormat.
        // For example, 1500 shows "+1,500", -200 shows "-200" and 0 shows "0".
        allocatedTV.setText((allocationAmt > 0 ? "+" : "") + formatAmount(allocationAmt));
        // Zero is white, a negative amount uses the red color resource and a positive one uses the
        // blue one.
        allocatedTV.setTextColor(allocationAmt == 0f ? Color.WHITE : getContext().getResources().getColor(allocationAmt < 0 ? R.color.colorCoolRed : R.color.colorCoolBlue));
        totalTV.setText(formatAmount(allocation.getTotal()));

        return view;
    }

    /**
     * The grouping pattern has no fraction digits, so 1234.6 rounds half-even to "1,235". A new
     * formatter is built on every call.
     */
    String formatAmount(float amount){
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(amount);
    }
}
