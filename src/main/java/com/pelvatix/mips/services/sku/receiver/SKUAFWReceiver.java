/*
 * On any broadcast it receives, refreshes SKU state and starts the AFW installer through
 * SKUAFWService. There is no single-SKU check and no action filter, and errors are logged by
 * message only and then swallowed.
 */
package com.pelvatix.mips.services.sku.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvatix.mips.services.sku.service.SKUAFWService;

import unnamed.AppConstants;
import unnamed.Logger;
import unnamed.SkuUtils;

public class SKUAFWReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            Logger.info(AppConstants.TAG, "Intent Action : " + intent.getAction());

            SkuUtils.refresh(context);
            SKUAFWService.startAfw(context);

        } catch (Throwable throw1) {
            Logger.error(AppConstants.TAG, "Exception in SKUAFWService : " + throw1.getMessage());
        }
    }
}
