/*
 * Public-field holder pairing a notification switch with an install string.
 */
package com.pelvatix.mips.services.selfupdate.profile;

import androidx.annotation.Keep;

@Keep
public class Flag {
    public boolean notification;
    public String install;
}
