package unnamed;

import android.content.Context;
import android.os.PersistableBundle;

/** The device's periodic token refresh alarm (all stored tokens). */
public class RefreshAlarm extends RefreshScheduler {

    public RefreshAlarm(Context context) {
        super(context);
    }

    @Override
    public String getKey() {
        return "alarm";
    }

    @Override
    public PersistableBundle getBundle() {
        return RefreshJob.newRefreshBundle();
    }
}
