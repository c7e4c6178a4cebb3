/*
 * Holds a horizontal offset and scale as public float fields, set through setters that @Keep
 * protects from removal or renaming by code shrinking, so they stay reachable by name.
 */
package com.cybemex.hss.mvm.ui.materialdesign;

import androidx.annotation.Keep;

class IndeterminateHorizontalProgressDrawable$RectTransformX {
    public float translateX;
    public float scaleX;
    
    IndeterminateHorizontalProgressDrawable$RectTransformX() {
        super();
    }
    
    @Keep
    public void setScaleX(final float scaleX) {
        this.scaleX = scaleX;
    }
    
    @Keep
    public void setTranslateX(final float translateX) {
        this.translateX = translateX;
    }
}
