/*
 * Base class for SPC action requests, carrying a mutable integer action id that can be set after
 * construction.
 */
package com.pelvatix.mips.eap.data;

public abstract class SpcActionRequest {
    public int mActionId;

    public int getActionId() {
        return mActionId;
    }

    public void setActionId(int mActionId) {
        this.mActionId = mActionId;
    }
}
