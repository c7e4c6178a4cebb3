/*
 * On any broadcast it receives, records a power-connected tracking event, returns on feature
 * phones, and otherwise forwards the broadcast's action to SKURetryService, which carries it to
 * RetryHandler. The tracking event is recorded before the feature-phone check, so feature phones
 * log it too. Unlike the other receivers, there is no catch, so exceptions leave onReceive.
 */
package com.pelvatix.mips.services.sku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.sku.service.SKURetryService;

import unnamed.AppConstants;
import unnamed.ConnectivityUtils;
import unnamed.Logger;
import unnamed.SkuTracker;
import unnamed.SkuUtils;

public class SKURetryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        SkuTracker.trackEvent(context, "SKU_power_connected");

        boolean isFeaturePhone = ConnectivityUtils.isFeaturePhone(context.getApplicationContext());
        if (isFeaturePhone) {
            Logger.log("SKURetryReceiver : App upgrade is not available for feature phone. Return");
            return;
        }
        Logger.info(AppConstants.TAG, "SKURetryReceiver received.");
        // The single-SKU check only logs; the retry is queued either way.
        if (!SkuUtils.isSingleSku(context)) {
            Logger.info(AppConstants.TAG, "Not Single SKU. Still proceeding with the request.");
        }
        SKURetryService.enqueueRetry(context, intent.getAction());
    }


}
