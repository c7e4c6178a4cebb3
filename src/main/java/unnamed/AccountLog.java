package unnamed;

import android.util.Log;

/**
 * Logging of the concession-line account validation part; Java callers use {@link #Companion}.
 */
public abstract class AccountLog {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void log(String message) {
            Log.i("MVS_Account", message);
        }
    }
}
