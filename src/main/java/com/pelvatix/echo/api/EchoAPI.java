package com.pelvatix.echo.api;

import android.content.Context;

import com.pelvatix.echo.api.model.Environment;

import kotlin.jvm.internal.Intrinsics;
import unnamed.EchoController;
import unnamed.EchoLog;
import unnamed.EchoPreferences;
import unnamed.EnvironmentStore;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

/**
 * The public API to control EchoLib from outside apps
 *
 */
public final class EchoAPI {
    public static final EchoAPI INSTANCE = new EchoAPI();
    private static final String TAG = "EchoAPI";

    private EchoAPI() {}

    /**
     * Get device's MDN
     * @param context The Android context
     */
    public final String getMdn(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return EchoPreferences.INSTANCE.getString(context, "mdn", null);
    }

    /**
     * Set device's MDN
     * @param context The Android context
     * @param mdn The device's telephone number
     */
    public final void setMdn(Context context, String mdn) {
        Intrinsics.checkNotNullParameter(context, "context");
        // A null mdn removes the key, so getMdn returns null afterwards rather than an empty
        // string.
        if (mdn != null) {
            EchoPreferences.INSTANCE.putString(context, "mdn", mdn);
        } else {
            EchoPreferences.INSTANCE.remove(context, "mdn");
        }
    }

    /**
     * Get device's IMEI
     * @param context The Android context
     */
    public final String getImei(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return EchoPreferences.INSTANCE.getString(context, "imei", null);
    }

    /**
     * Set device's IMEI
     * @param  context The Android context
     * @param imei The device's IMEI
     * @return false if the given imei is empty
     */
    public final boolean setImei(Context context, String imei) {
        Intrinsics.checkNotNullParameter(context, "context");

        // r stays null only when imei is null, which makes a null imei clear the stored value
        // rather than be rejected.
        Unit r = null;
        if (imei != null) {
            // An empty imei returns false and leaves any stored imei untouched, while null removes
            // it and still returns true.
            if (imei.length() == 0) return false;
            else {
                EchoPreferences.INSTANCE.putString(context, "imei", imei);
                r = Unit.INSTANCE;
            }
        }

        if (r == null) EchoPreferences.INSTANCE.remove(context, "imei");

        return true;
    }

    /**
     * Set Telephony Environment
     * @param context The Android context
     * @param environment The Telephony Environment
     */
    public final boolean setEnvironment(Context context, String environment) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(environment, "env");

        final EchoLog logger = EchoLog.INSTANCE;

        logger.debug(TAG, "SetEnvironment: " + environment);

        // EXTENDED is refused here even though it is an enum value; it can only be selected
        // through ExtendedEchoAPI, which also stores the config it needs.
        if (Intrinsics.areEqual(environment, Environment.EXTENDED.name())) {
            logger.debug(TAG, "Illegal environment: " + environment);
            return false;
        }

        // Only DEV and PROD are accepted, compared case-sensitively against the enum names, so
        // "dev" or "Prod" returns false and leaves the stored environment unchanged.
        final String[] available = { Environment.DEV.name(), Environment.PROD.name() };
        final boolean isAvailable = CollectionsKt.listOf(available).contains(environment);
        final EnvironmentStore store = EnvironmentStore.INSTANCE;
        if (isAvailable) {
            final Environment current = store.getEnvironment(context);
            // The store is written only when the value actually changes, so repeating the current
            // environment returns true without a write.
            if (!Intrinsics.areEqual(current != null ? current.name() : null, environment)) {
                // valueOf cannot throw here because environment was just matched against an enum
                // name.
                final Environment station = Environment.valueOf(environment);
                store.setEnvironment(context, station);
            }
        }

        return isAvailable;
    }

    /**
     * Get Telephony Environment
     * @param context The Android context
     */
    public final String getEnvironment(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Environment environment = EnvironmentStore.INSTANCE.getEnvironment(context);
        return environment != null ? environment.name() : null;
    }

    /**
     * Enable Telephony library
     * @param context The Android context
     */
    public final synchronized void enable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        EchoController.Companion.setEnabled(context, true);
    }

    /**
     * Disable Telephony library
     * @param context The Android context
     */
    public final synchronized void disable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        EchoController.Companion.setEnabled(context, false);
    }

    /**
     * Get current log level
     */
    public final int getLogLevel() {
        return EchoLog.INSTANCE.getLogLevel();
    }

    /**
     * Set log level
     * @param level The log level to be set
     */
    public final void setLogLevel(int level) {
        EchoLog.INSTANCE.setLogLevel(level);
    }
}
