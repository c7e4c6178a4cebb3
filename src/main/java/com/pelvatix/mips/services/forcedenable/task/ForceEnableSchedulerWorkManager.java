/*
 * Runs as a WorkManager worker that checks whether a component, named by a string resource, is
 * enabled, and schedules enabling it if not. To schedule, it initializes ForceEnableScheduler,
 * writes the feature configuration to the database, and then passes schedule a one-entry list
 * holding the default feature with a false flag. doWork returns success whenever it completes, so
 * WorkManager sees "already enabled" and "scheduled" the same way.
 */
package com.pelvatix.mips.services.forcedenable.task;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;

import com.pelvatix.mips.services.forcedenable.model.MVSForceEnableDataBase;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.AppResources;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ComponentEnabler;
import kotlin.coroutines.Continuation;
import unnamed.FeatureEntry;
import unnamed.ForceEnableScheduler;
import unnamed.ForceEnableUtils;

public final class ForceEnableSchedulerWorkManager extends CoroutineWorker {
    public Context context;
    public final String tag = "ForceEnableSchedulerWorkManager";

    public ForceEnableSchedulerWorkManager(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(workerParams, "params");
        this.context = appContext;
    }

    @Override
    public Object doWork(Continuation continuation) {
        AppLog.instance.debug(tag, "ForceEnableSchedulerWorkManager invoked ");
        // Only a state exactly equal to COMPONENT_ENABLED_STATE_ENABLED skips scheduling; default,
        // disabled and any other state go to scheduleEnable.
        if (!isComponentEnabled(this.context)) {
            scheduleEnable(this.context);
        }

        Result success = Result.success();
        Intrinsics.checkNotNullExpressionValue(success, "success(...)");
        return success;
    }

    public final void scheduleEnable(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ForceEnableScheduler.instance.initialize(context);

        List enabledList = new ArrayList();
        // Uses the field context, which is the application context stored by the constructor, not
        // the method parameter.
        MVSForceEnableDataBase.COMPANION.getInstance(this.context).getFeatureDao()
                .insert(ForceEnableUtils.getFeatureConfig());

        enabledList.add(new FeatureEntry(ForceEnableUtils.getDefaultFeature(), false));
        ForceEnableScheduler.instance.schedule(this.context, enabledList);

    }

    /**
     * Reads the component name from a string resource and compares its state with ENABLED;
     * getString throws if the resource is missing.
     */
    public final boolean isComponentEnabled(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(AppResources.support_diagnostics_component);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return ComponentEnabler.getComponentState(context, string) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

}
