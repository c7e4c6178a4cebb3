/*
 * Radio button that reads a typeface asset name from the VZWfontType styled attributes when built,
 * loads that font from the app's assets and applies it once the view is attached to a window;
 * setVZWTypeface loads a font named by a string resource and applies it at once.
 */
package com.cybemex.hss.mvm.common.custom.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

import unnamed.Attrs;
import unnamed.Styles;
import unnamed.Styleables;

public class VZWRadioButton extends RadioButton {
    public Context context;
    public Typeface typeface;

    /**
     * Inflation constructor; uses the Attrs.mvmRadioButtonStyle theme attribute as the default
     * style.
     */
    public VZWRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.mvmRadioButtonStyle);
    }

    public VZWRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Lookup order is XML attributes, then the defStyle theme attribute, then the fixed
        // radioButtonStyle style, so typefaceName set in any of them is found.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, Styleables.VZWfontType, defStyle, Styles.Theme_MyVerizonMobile_radioButtonStyle);
        try {
            String typefaceName = styledAttributes.getString(Styleables.VZWfontType_typefaceName);
            // An absent or empty name leaves typeface null, keeping the platform font.
            if (typefaceName != null && typefaceName.length() > 0) {
                this.typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even when font loading throws.
            styledAttributes.recycle();
        }
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-applied on every attach, so the stored typeface replaces any font set on the view in
        // between.
        if (this.typeface != null) {
            setTypeface(this.typeface);
        }
    }

    public void setVZWTypeface(int id) {
        // Zero means no resource and does nothing; otherwise id must name a string resource
        // holding the asset path.
        if (id != 0) {
            this.typeface = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(id));
            setTypeface(this.typeface);
        }
    }

    @Override // android.widget.RadioButton, android.widget.Button, android.widget.TextView, android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // A checked button drops touches without calling super, so tapping it again neither
        // unchecks it nor fires click listeners.
        if (isChecked()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override // android.view.View
    public boolean isInEditMode() {
        return true;
    }
}
