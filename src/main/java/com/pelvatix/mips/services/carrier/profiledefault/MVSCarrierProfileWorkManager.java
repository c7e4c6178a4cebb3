/*
 * WorkManager worker queued by CarrierForceApplyProfileReceiver under the same unique name. Each
 * run asks the ProfileManager singleton to apply the profile using the context captured at
 * construction, then reports success.
 */
package com.pelvatix.mips.services.carrier.profiledefault;

import android.content.Context;

import androidx.work.CoroutineWorker;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import unnamed.CarrierLog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.Continuation;

public final class MVSCarrierProfileWorkManager extends CoroutineWorker {
    /**
     * Used only as the log tag here; it matches the unique work name the receiver enqueues with.
     */
    public final String workName = "MVSCarrierProfileWorkManager";
    public Context appContext;

    public MVSCarrierProfileWorkManager(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(params, "params");
        this.appContext = appContext;
    }

    @Override
    public Object doWork(Continuation continuation) {
        CarrierLog.debugWithTag(this.workName, "MVSCarrierProfileWorkManager invoked ");
        Context context = this.appContext;
        // Runs on this call path, so an exception from applyProfile escapes doWork; a normal
        // return always reports success, so no WorkManager retry is ever requested.
        ProfileManager.Companion.getInstance().applyProfile(context);
        ListenableWorker.Result result = ListenableWorker.Result.success();
        Intrinsics.checkNotNullExpressionValue(result, "success(...)");
        return result;
    }
}
