/*
 * Reacts to SIM state broadcasts by checking whether the current SIM is the same one the account
 * helper knows. When the intent's "ss" extra names a state listed in the shared SIM state
 * configuration and the SIM differs, it deletes the stored accounts and then resets the concession
 * through the helper. Every other combination only logs.
 */
package com.pelvatix.mips.services.account.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelvatix.mips.services.account.database.AccountDatabase;

import unnamed.AccountHelper;
import unnamed.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import unnamed.SimStateConfig;
import kotlin.text.StringsKt;

public final class AccountSimStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLogger.Companion appLogger = AppLogger.instance;
        appLogger.log("AccountSimStateChangeReceiver ");
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        appLogger.log("Account detail action " + action);

        // The action match ignores case; any other action falls through and nothing but the log
        // lines runs.
        if (StringsKt.equals("android.intent.action.SIM_STATE_CHANGED", action, true)) {

            AccountHelper.Impl impl = AccountHelper.instance;
            Intrinsics.checkNotNull(context);
            // The same-SIM check runs before the extra is read, so it is computed and logged even
            // when the state turns out not to be listed.
            boolean isSameSim = impl.isSameSim(context);
            String simState = intent.getStringExtra("ss");
            appLogger.log("Account detail simState " + simState + " isSameSim " + isSameSim);
            // A missing "ss" extra or an unlisted state leaves the accounts untouched, as does a
            // listed state with the same SIM.
            if (simState != null && SimStateConfig.instance.getSimStates().contains(simState)) {
                if (!isSameSim) {
                    // Accounts are cleared before the concession reset, so the reset runs with no
                    // stored accounts left.
                    AccountDatabase.instance.clearAccounts(context);
                    impl.resetConcession(context);
                    return;
                }
            }
        }
    }

}
