package unnamed;

import android.content.Context;
import android.os.PersistableBundle;

/**
 * The renewal of one SIM's token (key: its ICCID); a null key stands for all tokens. The SIMs share
 * one job, set for the earliest of their times, that renews every stored token.
 */
public class RefreshJob extends RefreshScheduler {
    public static final String OPERATION = "refreshToken";

    public final String key;

    public RefreshJob(Context context, String key) {
        super(context);
        this.key = key;
    }

    /** The task bundle that refreshes every stored token. */
    public static PersistableBundle newRefreshBundle() {
        return Dispatcher2.newBundle(OPERATION);
    }

    @Override
    public AlarmType getAlarmType() {
        return AlarmType.TokenRenew;
    }

    @Override
    public String getKey() {
        return key == null ? "job-all" : "job-" + key;
    }

    /** Cancelling all tokens' renewal drops every SIM's time. */
    @Override
    public boolean setLastRun(long timeInMs) {
        if (key == null && timeInMs < 0) {
            return prefs().edit().clear().commit();
        }
        return super.setLastRun(timeInMs);
    }
}
