package unnamed;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drops what the agent holds for a SIM after a server refusal or on request: the login engine's
 * EAP-AKA token of that subscription (all of them for invalidateAll), so the next identity is
 * fresh. With wait, the call returns once the engine answered (or after the timeout).
 */
public class RegistrationInvalidator {
    static final long TIMEOUT_MS = 10000;
    final Context context;

    public RegistrationInvalidator(Context context) {
        this.context = context.getApplicationContext();
    }

    public void invalidate(Integer subscriptionId, boolean wait) {
        run(subscriptionId, false, wait);
    }

    public void invalidateAll(boolean wait) {
        run(null, true, wait);
    }

    final void run(Integer subscriptionId, boolean all, boolean wait) {
        final CountDownLatch done = new CountDownLatch(1);
        ClientFactory factory = new ClientFactory();
        factory.setComponentResolver(c -> new android.content.ComponentName(context.getPackageName(), "com.pelvatix.loginenginesvc.LoginEngineService"));
        Client client = factory.newDefaultClient(context, new Client.ClientCallback() {
            @Override
            public void onIdentitySuccess(IdentityResult result, int subId) {
                done.countDown();
            }

            @Override
            public void onInvalidateSuccess() {
                com.dorrotro.android.client.utils.Logger.i("RegistrationInvalidator", "token invalidated (sub " + subscriptionId + ", all " + all + ")");
                done.countDown();
            }

            @Override
            public void onError(int errCode, String message) {
                com.dorrotro.android.client.utils.Logger.w("RegistrationInvalidator", "invalidate failed " + errCode + ": " + message);
                done.countDown();
            }

            @Override
            public void onTimeout() {
                done.countDown();
            }
        });
        client.setSubscriptionId(subscriptionId);
        client.invalidateToken(all, TIMEOUT_MS);
        if (wait) {
            try {
                done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
