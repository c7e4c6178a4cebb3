package com.garletra.android.framework.service;

import android.content.Context;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.AppSDKConfig;

/**
 * The UAF client (MFAC) singleton: its context and configuration.
 */
public class Mfac {
    protected static Mfac mFido;
    private final Context mContext;

    public Mfac(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Creates the instance on first call; later calls keep it. */
    public static void init(Context context) {
        if (mFido == null) {
            mFido = new Mfac(context);
        }
    }

    public static Mfac Instance() {
        return mFido;
    }

    public Context getContext() {
        return mContext;
    }

    public AppSDKConfig getConfig() {
        return AppSDKConfig.getInstance(mContext);
    }

    /**
     * The end-user licence to accept before the first registration. The app ships no EULA text,
     * so there is nothing to show or decline.
     */
    public void showEulaDialog() throws AsmException {
    }

    public boolean isEnabled() {
        return true;
    }
}
