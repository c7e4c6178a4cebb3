package com.pelvatix.echo.api;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import unnamed.EchoPreferences;

/**
 * This class contains methods to get echolib settings
 *
 */
public final class SettingsAPI {
    public static final SettingsAPI INSTANCE = new SettingsAPI();
    private static final String TAG = "SettingsAPI";

    private SettingsAPI() {}

    /**
     * Get DT state change triggers period from preferences
     *  @param context The Android context
     */
    public final int getRatChangesPeriod(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Defaults to 10 when the preference has never been written.
        return EchoPreferences.INSTANCE.getInt(context, "rat_changes_period", 10);
    }

    /**
     * Get DT state change triggers amount from preferences
     * @param context The Android context
     */
    public final int getMaxRatChangesAmount(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Defaults to 3 when the preference has never been written.
        return EchoPreferences.INSTANCE.getInt(context, "rat_changes_amount", 3);
    }
}
