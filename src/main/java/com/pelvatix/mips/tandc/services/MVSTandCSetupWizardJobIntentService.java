/*
 * Runs setup wizard server requests as queued background work, passing each intent and the base
 * context to a new MVSTandCSetupWizardServerRequestExecution.
 */
package com.pelvatix.mips.tandc.services;

import android.content.Intent;

import unnamed.BaseJobIntentService;

public class MVSTandCSetupWizardJobIntentService extends BaseJobIntentService {

    public MVSTandCSetupWizardJobIntentService() {
    }

    @Override
    public void onHandleWork(Intent intent) {
        new MVSTandCSetupWizardServerRequestExecution().execute(getBaseContext(), intent);
    }
}
