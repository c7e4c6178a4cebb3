/*
 * Authentication modalities, each tied to a distinct single bit from 0x0001 to 0x0400, so several
 * combine into one int mask.
 */
package com.dorrotro.android.client.fidoagentapi;

public enum Modality {
    PRESENCE(0x0001),
    FINGERPRINT(0x0002),
    PASSCODE(0x0004),
    VOICEPRINT(0x0008),
    FACEPRINT(0x0010),
    LOCATION(0x0020),
    EYEPRINT(0x0040),
    PATTERN(0x0080),
    HANDPRINT(0x0100),
    NONE(0x0200),
    ALL(0x0400);

    public final int mValue;

    Modality(int value) {
        this.mValue = value;
    }
}
