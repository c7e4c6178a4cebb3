/*
 * Package-private fields; @Keep stops code shrinkers from removing or renaming this class.
 */
package com.pelvatix.mips.services.selfupdate.profile;

import androidx.annotation.Keep;

@Keep
public class VoWifi {
    boolean notify;
    int alarmInMin;
}
