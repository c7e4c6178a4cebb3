/*
 * Task that, when run, gets the app service from the owning MeasurementTasks, with checkNotNull
 * throwing if none is set, and hands it the wrapped activity and activityInfo for
 * save-instance-state handling.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.app.Activity;

public final class ActivityStateTask extends MeasurementTasks.BaseTask2 {
    public final Activity activity;
    public final ActivityInfo activityInfo;
    public final MeasurementTasks.ActivityTask task;

    public ActivityStateTask(MeasurementTasks.ActivityTask activityTask, Activity activity, ActivityInfo activityInfo) {
        // Qualified superclass constructor call, which binds the inner BaseTask2 to the
        // MeasurementTasks instance held by activityTask.
        activityTask.measurementTasks.super();
        this.activity = activity;
        this.activityInfo = activityInfo;
        this.task = activityTask;
    }

    @Override
    public final void run() {
        UploadService appService = (UploadService) Preconditions.checkNotNull(MeasurementTasks.getAppService(task.measurementTasks));
        appService.onActivitySaveInstanceStateByScionActivityInfo(ActivityInfoUtil.wrap(activity), activityInfo, outState);
    }
}
