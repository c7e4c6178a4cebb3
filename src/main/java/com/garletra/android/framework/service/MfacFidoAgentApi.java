package com.garletra.android.framework.service;

import android.content.Context;

import com.pelvatix.fidoagent.VzFidoAgentLogger;

import unnamed.EapAkaFilter;
import unnamed.HookRegistry;

/**
 * Mfac variant that is always enabled and installs a filter callback on first initialization.
 */
public class MfacFidoAgentApi extends Mfac {
    public MfacFidoAgentApi(Context context) {
        super(context);
    }

    /**
     * Initialize Mfac utility.
     * @param context Context
     */
    public static void init(Context context) {
        // Only the first call creates the instance. Later calls, even with another context, keep
        // the existing one.
        if (mFido == null) {
            mFido = new MfacFidoAgentApi(context);

            // register EapAkaFilter
            if (HookRegistry.getInstance().getFilterCallback() == null) {
                VzFidoAgentLogger.d("MfacFidoAgentApi - registering VzFilterCallback");
                HookRegistry.getInstance().registerFilterCallback(new EapAkaFilter(context));
            }

            VzFidoAgentLogger.d("MfacFidoAgentApi - initializing  (lib:9.2.0.0/45)");
        }
    }

    @Override
    public boolean isEnabled() {
        // Fixed at true, whatever the base class would report.
        return true;
    }

}
