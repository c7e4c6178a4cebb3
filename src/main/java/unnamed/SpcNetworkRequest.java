package unnamed;

import android.content.Context;

import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

/** One SPC query of a login-client job; the answer goes to its callback. */
public class SpcNetworkRequest {

    public interface Callback {
        void onSpcResult(SpcNetworkRequest request, SpcResult result);
    }

    public final Context context;
    public final BaseTask task;
    public final SpcRequest request;
    public final LoginRequest loginRequest;
    public final SubscriptionContext subscriptionInfo;
    public final Callback callback;

    public SpcNetworkRequest(Context context, BaseTask task, SpcRequest request, LoginRequest loginRequest, SubscriptionContext subscriptionInfo, Callback callback) {
        this.context = context;
        this.task = task;
        this.request = request;
        this.loginRequest = loginRequest;
        this.subscriptionInfo = subscriptionInfo;
        this.callback = callback;
    }

    /** Sends the query; null when the server gave no answer (the callback is then not called). */
    public NetworkResult execute() {
        SpcResult result = EntitlementService.getInstance().query(context, loginRequest, request);
        if (result == null) {
            Log2.warn(task.getLogTag(), task.getJobName() + " - SPC query failed");
            return null;
        }
        callback.onSpcResult(this, result);
        return null;
    }
}
