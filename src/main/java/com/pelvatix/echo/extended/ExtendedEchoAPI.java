package com.pelvatix.echo.extended;

import android.content.Context;

import com.pelvatix.echo.api.model.Environment;
import com.pelvatix.echo.extended.model.JsonConfig;

import kotlin.jvm.internal.Intrinsics;
import unnamed.EnvironmentStore;
import unnamed.ExtendedConfigStore;

/**
 * Public API to control EchoLib with a JSON object from outside apps.
 *
 */
public final class ExtendedEchoAPI {
    public static final ExtendedEchoAPI INSTANCE = new ExtendedEchoAPI();

    private ExtendedEchoAPI() {}

    /**
     * Store the given config and switch to the extended Telephony Environment.
     * @param context The Android context
     * @param config The config data
     */
    public final void setExtendedEnvironment(Context context, JsonConfig config) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(config, "config");
        // The config is saved before the environment switch, so anything reacting to EXTENDED can
        // already find its config.
        ExtendedConfigStore.INSTANCE.save(context, config);
        EnvironmentStore.INSTANCE.setEnvironment(context, Environment.EXTENDED);
    }
}
