package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for the Play Integrity library's client factory (the library comes with Google Play on
 * a phone). Without the Play Store there is no integrity token: the task fails.
 */
public class IntegrityClientFactory {

    public static IntegrityClient getClient(Context context) {
        return new IntegrityClient();
    }

    public static class IntegrityClient {
        public Task<IntegrityTokenResult> attest(RequestConfig request) {
            return Tasks.forException(new IllegalStateException("Play Integrity API is not available"));
        }
    }
}
