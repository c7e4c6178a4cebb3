package com.garletra.android.framework.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Outcome;
import com.dorrotro.android.client.utils.SelectFromDialogActivity;
import com.pelvatix.mips.services.R;

import java.util.ArrayList;
import java.util.Arrays;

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
     * The end-user licence to accept before the first registration: shown until it is accepted
     * (OK, remembered); declining it (Cancel, or closing it) throws AsmException.
     */
    public void showEulaDialog() throws AsmException {
        SharedPreferences preferences = mContext.getSharedPreferences("mfac", Context.MODE_PRIVATE);
        if (preferences.getBoolean("eulaAccepted", false)) {
            return;
        }
        Intent intent = new Intent(mContext, SelectFromDialogActivity.class)
                .putStringArrayListExtra("DIALOGLIST", new ArrayList<>(Arrays.asList(
                        mContext.getString(android.R.string.ok), mContext.getString(android.R.string.cancel))))
                .putExtra("DIALOGTITLEID", mContext.getString(R.string.mfac_eula));
        Integer choice = ActivityProxy.createFromAppContext(mContext, false).startActivityForResult(intent, null);
        if (choice == null || choice != 0) {
            throw new AsmException(Outcome.CANCELED, "EULA declined");
        }
        preferences.edit().putBoolean("eulaAccepted", true).apply();
    }

    public boolean isEnabled() {
        return true;
    }
}
