package unnamed;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Asks the measurement service for the current screen name and passes it to the callback.
 */
public final class ScreenNameTask extends MeasurementTasks.BaseTask {
  public final ActivityInfo callback;
  public final MeasurementTasks owner;

  public ScreenNameTask(MeasurementTasks owner, ActivityInfo callback) {
    // This is an inner class of MeasurementTasks, so the base is bound to the owner instance.
    owner.super();
    this.callback = callback;
    this.owner = owner;
  }

  @Override
  public final void execute() {
    ((UploadService)
            Preconditions.checkNotNull(MeasurementTasks.getService(this.owner)))
        .getCurrentScreenName(this.callback);
  }

  @Override
  public final void onFailure() {
    // Failure still delivers a result, null, so the callback is always answered.
    this.callback.onResult(null);
  }
}
