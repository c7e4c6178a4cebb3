package unnamed;

import android.content.Context;

import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;
import com.zaltavo.verizon.loginclient.TokenProvider;

/**
 * The SPC service query of a ServiceQueryTask: logs the SIM in as ServerAuthenticator does, then sends
 * the request's actions with the issued token (EntitlementService) and hands the SpcResult to the
 * listener. A query that gets no result ends as a failed operation.
 */
public class ServiceTask extends ServerAuthenticator {

    public interface ResultListener {
        void onResult(ServiceTask task, SpcResult result);
    }

    public final SpcRequest request;
    public final ResultListener listener;
    /** When set, a login's new token is also notified to the token content's watchers. */
    public boolean notifyEnabled;

    public ServiceTask(Context context, ParentTask parentTask, SpcRequest request, LoginRequest session,
                       ConfigProvider tokenRequest, ResultListener listener) {
        super(context, parentTask, session, tokenRequest);
        this.request = request;
        this.listener = listener;
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    @Override
    public NetworkResult onAuthSuccess(NetworkResult result) {
        if (notifyEnabled) {
            TokenProvider.notifyContentChanged(context, identityProvider.getRequestType());
        }
        identityProvider.setRequestToken(AccountTokenStore.getInstance().getDecryptedToken(context, clientId));
        SpcResult spcResult = identityProvider.getRequestToken() == null ? null
                : EntitlementService.getInstance().query(context, identityProvider, request);
        if (spcResult == null) {
            return new ErrorResult(ErrorResult.ErrorType.unknown, null);
        }
        listener.onResult(this, spcResult);
        return result;
    }
}
