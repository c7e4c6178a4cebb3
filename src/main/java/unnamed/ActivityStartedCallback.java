/*
 * Forwards an activity-start event to the upload service. When the base task calls
 * onActivityStarted, it takes the service from the owning task's enclosing object and passes it
 * this activity's info along with the inherited taskId.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.app.Activity;

public final class ActivityStartedCallback extends MeasurementTasks.BaseTask2 {
    public final Activity activity;
    public final MeasurementTasks.ActivityTask owner;

    public ActivityStartedCallback(MeasurementTasks.ActivityTask activityTask, Activity activity) {
        // the base task is an inner class of the enclosing MeasurementTasks instance
        activityTask.outer.super();

        this.activity = activity;
        this.owner = activityTask;
    }

    @Override
    public final void onActivityStarted() {
        // Preconditions.checkNotNull throws NullPointerException when no upload service is
        // available, so the forward never runs with a null service.
        UploadService uploadService = MeasurementTasks.getUploadService(owner.outer);
        ((UploadService) Preconditions.checkNotNull(uploadService))
                .onActivityStartedByScionActivityInfo(ActivityInfoUtil.getActivityInfo(activity), taskId);
    }
}
