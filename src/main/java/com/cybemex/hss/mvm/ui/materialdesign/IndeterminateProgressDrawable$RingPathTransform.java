/*
 * Holds a trim start, trim end and trim offset as public float fields. Each setter only stores its
 * argument, and @Keep stops code shrinking from removing or renaming them, so lookups by name
 * still find them.
 */
package com.cybemex.hss.mvm.ui.materialdesign;

import androidx.annotation.Keep;

class IndeterminateProgressDrawable$RingPathTransform {
    public float trimPathStart;
    public float trimPathEnd;
    public float trimPathOffset;
    
    IndeterminateProgressDrawable$RingPathTransform() {
        super();
    }
    
    @Keep
    public void setTrimPathEnd(final float trimPathEnd) {
        this.trimPathEnd = trimPathEnd;
    }
    
    @Keep
    public void setTrimPathOffset(final float trimPathOffset) {
        this.trimPathOffset = trimPathOffset;
    }
    
    @Keep
    public void setTrimPathStart(final float trimPathStart) {
        this.trimPathStart = trimPathStart;
    }
}
