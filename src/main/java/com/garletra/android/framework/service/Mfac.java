package com.garletra.android.framework.service;

import android.content.Context;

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

    public boolean isEnabled() {
        return true;
    }
}
