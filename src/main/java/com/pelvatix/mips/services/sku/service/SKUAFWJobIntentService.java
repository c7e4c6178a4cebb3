/*
 * Job-queue path for the AFW installer: when SKUAFWService.startAfw enqueues job 1300, this runs
 * AfwInstaller on the service's own context and ignores the intent's contents.
 */
package com.pelvatix.mips.services.sku.service;

import android.content.Intent;

import unnamed.AfwInstaller;
import unnamed.BaseJobIntentService;
import unnamed.Logger;

public class SKUAFWJobIntentService extends BaseJobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
        Logger.log("SKUAFWJobIntentService -> onHandleWork");
        AfwInstaller installer = new AfwInstaller();
        installer.install(this);
    }
}
