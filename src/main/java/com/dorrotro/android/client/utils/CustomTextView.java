package com.dorrotro.android.client.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Default application TextView.
 * Wraps BaseTextView() with a sans-serif font.
 */
public class CustomTextView extends AppCompatTextView
{
    /**
     * Wraps the BaseTextView constructor.
     * @param context app context
     */
    public CustomTextView(Context context)
    {
        // Every constructor sets the sans-serif typeface after the base constructor, so it
        // replaces any typeface set through XML attributes.
        super(context);
        applyDefaultTypeface();
    }

    /**
     * Wraps the BaseTextView constructor.
     * @param context app context
     * @param attrs attrs
     */
    public CustomTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        applyDefaultTypeface();
    }

    /**
     * Wraps the BaseTextView constructor.
     * @param context app context
     * @param attrs attrs
     * @param defStyle default style
     */
    public CustomTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        applyDefaultTypeface();
    }

    private void applyDefaultTypeface()
    {
        Typeface typeface = Typeface.create("sans-serif", Typeface.NORMAL);
        setTypeface(typeface);
    }
}
