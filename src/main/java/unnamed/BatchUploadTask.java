/*
 * Task that, when run, gets the app service from measurementTasks, with checkNotNull throwing if
 * it is absent, and starts batch retrieval and upload with an UploadCallback built from this task
 * and the caller's callback.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class BatchUploadTask extends MeasurementTasks.BaseTask2 {
    public final Runnable callback;
    public final MeasurementTasks measurementTasks;

    public BatchUploadTask(MeasurementTasks measurementTasks, Runnable callback) {
        measurementTasks.super();
        this.callback = callback;
        this.measurementTasks = measurementTasks;
    }

    @Override
    public final void run() {
        UploadService appService = (UploadService) Preconditions.checkNotNull(MeasurementTasks.getAppService(measurementTasks));
        appService.retrieveAndUploadBatches(new UploadCallback(this, callback));
    }
}
