/*
 * Forwards an activity-paused event to the measurement service. It turns the stored activity into
 * activity info and passes it, with the inherited timestamp, to the service that the host task's
 * outer object supplies.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import android.app.Activity;

public final class ActivityPausedDispatcher extends MeasurementTasks.BaseTask2 {
   public final Activity activity;
   public final MeasurementTasks.ActivityTask host;

   public ActivityPausedDispatcher(MeasurementTasks.ActivityTask host, Activity activity) {
      // Qualified superclass construction binds the base task to the host's enclosing instance,
      // the same object later handed to getService.
      host.outer.super();
      this.activity = activity;
      this.host = host;
   }

   @Override
   public final void dispatchActivityPaused() {
      ((MeasurementApi) Preconditions.checkNotNull(MeasurementTasks.getService(this.host.outer))).onActivityPausedByScionActivityInfo(ActivityInfoUtil.fromActivity(this.activity), this.timestamp);
   }
}
