package com.cybemex.hss.myverizon.rdd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of the RDD screens (their texts and headers). */
public class MFTextView extends TextView {
    public MFTextView(Context context) {
        super(context);
    }

    public MFTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MFTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
