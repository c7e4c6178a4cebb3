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
import unnamed.Checks;
import unnamed.ComponentChecker;
import unnamed.Continuation;
import unnamed.FeatureEntry;
import unnamed.ForceEnableScheduler;
import unnamed.ForceEnableUtils;

public final class ForceEnableSchedulerWorkManager extends CoroutineWorker {
    public Context context;
    public final String tag = "ForceEnableSchedulerWorkManager";

    public ForceEnableSchedulerWorkManager(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        Checks.requireNonNullParameter(appContext, "appContext");
        Checks.requireNonNullParameter(workerParams, "params");
        this.context = appContext;
    }

    @Override
    public Object doWork(Continuation continuation) {
        AppLog.instance.debug(tag, "ForceEnableSchedulerWorkManager invoked ");
        if (!isComponentEnabled(this.context)) {
            scheduleEnable(this.context);
        }

        Result success = Result.success();
        Checks.requireNonNullExpression(success, "success(...)");
        return success;
    }

    public final void scheduleEnable(Context context) {
        Checks.requireNonNullParameter(context, "context");
        ForceEnableScheduler.instance.initialize(context);

        List enabledList = new ArrayList();
        MVSForceEnableDataBase.Companion.getDatabase(this.context).getFeatureDao()
                .insert(ForceEnableUtils.getFeatureConfig());

        enabledList.add(new FeatureEntry(ForceEnableUtils.getDefaultFeature(), false));
        ForceEnableScheduler.instance.schedule(this.context, enabledList);

    }

    public final boolean isComponentEnabled(Context context) {
        Checks.requireNonNullParameter(context, "context");
        ComponentChecker componentChecker = ComponentChecker.instance;
        String string = context.getString(AppResources.support_diagnostics_component);
        Checks.requireNonNullExpression(string, "getString(...)");
        return componentChecker.getComponentState(context, string) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

}
