/*
 * Holds one rotation value, set through a @Keep setter that code shrinking may not remove or
 * rename.
 */
package com.cybemex.hss.mvm.ui.materialdesign;

import androidx.annotation.Keep;

class IndeterminateProgressDrawable$RingRotation {
    public float rotation;
    
    IndeterminateProgressDrawable$RingRotation() {
        super();
    }
    
    @Keep
    public void setRotation(final float rotation) {
        this.rotation = rotation;
    }
}
