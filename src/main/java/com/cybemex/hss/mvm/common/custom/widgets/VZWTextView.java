/*
 * Text view that takes a typeface asset name from the VZWfontType styled attributes, loads it
 * through TypefaceCache for the context's assets, and sets it on the view each time the view is
 * attached to a window.
 */
package com.cybemex.hss.mvm.common.custom.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.Styleables;
import unnamed.TypefaceCache;

public class VZWTextView extends TextView {
    public Context context;
    public Typeface typeface;

    public VZWTextView(Context context, AttributeSet attrs) {
        // Passes 0 as defStyle, so only the XML attributes and the theme can supply typefaceName.
        this(context, attrs, 0);
    }

    public VZWTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.VZWfontType, defStyle, 0);
        try {
            String typefaceName = styledAttributes.getString(Styleables.VZWfontType_typefaceName);
            if (typefaceName != null && typefaceName.length() > 0) {
                this.typeface = TypefaceCache.getInstance(this.context.getAssets()).load(typefaceName);
            }
        } finally {
            // Recycled in finally so the array is released even when loading fails.
            styledAttributes.recycle();
        }
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.typeface != null) {
            setTypeface(this.typeface);
        }
    }

    public void setVZWTypeface(int id) {
        // Zero is ignored; the new typeface is only stored here, and reaches the view at the next
        // onAttachedToWindow.
        if (id != 0) {
            this.typeface = TypefaceCache.getInstance(this.context.getAssets()).load(this.context.getString(id));
        }
    }

    @Override // android.view.View
    public boolean isInEditMode() {
        return true;
    }
}
