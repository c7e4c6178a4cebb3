/*
 * Receiver of activity lifecycle events: start, stop, state save and restore, and destruction,
 * each given the activity's ActivityInfoUtil.
 */
package unnamed;

import android.os.Bundle;

public interface LifecycleListener {
    void onStarted(ActivityInfoUtil activityInfo);

    void onStopped(ActivityInfoUtil activityInfo);

    void onSaveState(ActivityInfoUtil activityInfo, Bundle outState);

    void onDestroyed(ActivityInfoUtil activityInfo);

    void onRestore(ActivityInfoUtil activityInfo, Bundle savedInstanceState);

}
