/*
 * Parsed update profile: the data payload plus alg and sign strings. EMPTY is one shared instance
 * whose apps and mvsconfig lists are empty, whose alg and sign are empty strings and whose other
 * fields are left at defaults.
 */
package com.pelvatix.mips.services.selfupdate.profile;

import androidx.annotation.Keep;

import java.util.Collections;

@Keep
public class Profile {
    public static final Profile EMPTY = createEmptyProfile();

    public final Data data;
    public final String alg;
    public final String sign;

    public Profile(Data data, String alg, String sign) {
        this.data = data;
        this.alg = alg;
        this.sign = sign;
    }

    /**
     * pending is left null here. ParseProfileWorker.enqueueAppsDownload accepts null and treats it
     * as nothing to enqueue.
     */
    private static Profile createEmptyProfile() {
        Data data = new Data();
        data.apps = Collections.emptyList();
        data.mvsconfig = Collections.emptyList();
        return new Profile(data, "", "");
    }

}
