/*
 * Starts an on-demand upgrade when the upgrade action arrives, passing the site, xid and cmd
 * extras through unchanged. Feature phones return early, and other actions are ignored.
 */
package com.pelvatix.mips.services.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.services.MVSUpgradeConnectionService;

import unnamed.ConnectivityUtils;
import unnamed.Logger;

public class MVSOnDemandUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Logs the raw action before the feature-phone check, so every broadcast is recorded;
            // a null intent throws here and is caught below.
            Logger.info(intent.getAction());
            if (ConnectivityUtils.isFeaturePhone(context.getApplicationContext())) {
                Logger.info("MVSOnDemandUpgradeReceiver : App upgrade is not available for feature phone. Return");
                return;
            }

            String action = intent.getAction();
            if ("intent.action.rdd.upgradmvs".equals(action)) {
                Logger.info("onDemand Upgrade received.");
                String site = intent.getStringExtra("site");
                String extraXid = intent.getStringExtra("xid");
                // Missing extras reach startOnDemandUpgrade as null.
                String extraCmd = intent.getStringExtra("cmd");
                MVSUpgradeConnectionService.startOnDemandUpgrade(context, site, extraXid, extraCmd);
            }

        } catch (Exception e) {
            Logger.error("MVSOnDemandUpgradeReceiver : " + e.getMessage());
        }
    }
}
