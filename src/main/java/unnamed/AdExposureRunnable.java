/*
 * Runnable task that asks the upload service taken from its MeasurementTasks to end one ad unit's
 * exposure, passing the inherited timestamp as the end time.
 */
package unnamed;

public final class AdExposureRunnable extends MeasurementTasks.BaseTask2 {
    public final String adUnitId;
    public final MeasurementTasks measurementTasks;

    public AdExposureRunnable(MeasurementTasks measurementTasks, String adUnitId) {
        measurementTasks.super();
        this.adUnitId = adUnitId;
        this.measurementTasks = measurementTasks;
    }

    @Override
    public final void run() {
        ((UploadService) NullChecks.checkNotNull(MeasurementTasks.getService(this.measurementTasks))).endAdUnitExposure(this.adUnitId, this.timestamp);
    }
}
