package unnamed;

import android.content.Context;
import android.os.PersistableBundle;

/** The refresh of one SIM's token (key: its ICCID); a null key stands for the refresh of all tokens. */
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
    public String getKey() {
        return key == null ? "job-all" : "job-" + key;
    }

    @Override
    public PersistableBundle getBundle() {
        PersistableBundle bundle = newRefreshBundle();
        if (key != null) {
            bundle.putString("key", key);
        }
        return bundle;
    }
}
