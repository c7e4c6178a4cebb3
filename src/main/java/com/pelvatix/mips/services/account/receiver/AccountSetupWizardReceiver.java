/*
 * Receives a broadcast and, when it carries a non-empty action, logs that action and passes the
 * context to the shared account helper's account-detail handler; the action's value is not
 * compared, so any non-empty action reaches the helper.
 */
package com.pelvatix.mips.services.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.AccountHelper;
import unnamed.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class AccountSetupWizardReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.Companion appLogger = AppLogger.instance;
        appLogger.log("AccountSetupWizardReceiver ");
        // A null intent or empty action ends handling after only the entry log line.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        appLogger.warn("Account detail action " + intent.getAction());
        AccountHelper.Impl impl = AccountHelper.instance;
        // A null context fails here, before the helper is called.
        Intrinsics.checkNotNull(context);
        impl.onAccountDetailAction(context);
    }

}
