package com.briterel.touchdoh.fsd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of inbox M-Pesa messages in fragment_read_mpesa.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
