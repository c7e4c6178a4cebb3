/*
 * One app entry in a parsed update profile. ParseProfileWorker compares apkVersion with the
 * installed version, uses packageName as the unique work name and downloads from url. @Keep stops
 * shrinking from renaming these fields.
 */
package com.pelvatix.mips.services.selfupdate.profile;

import androidx.annotation.Keep;

@Keep
public class App {
    public String packageName;
    public boolean isDOWhitelisted;
    public int apkVersion;
    public String url;
    public String fName;
    public String sign;
    public Flag flag;

    @Keep
    public static class Flag {
        public boolean notification;
        public String install;
    }

}
