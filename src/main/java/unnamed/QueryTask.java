package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.Message;

import com.pelvatix.mips.eap.api.SpcQuery;
import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

/**
 * One SPC query of an SpcQuery caller: logs the SIM in (LoginManager, EAP-AKA) and sends the
 * request's actions with the token (EntitlementService), off the caller's thread. The caller's
 * handler gets SpcQuery.MSG_SPC_RESPONSE_CALLBACK with the SpcResult, or MSG_SPC_ERROR_CALLBACK
 * with a STATUS_UNKNOWN result when the SIM or the server fails. With keepNetworkOpen the network
 * used stays listed (Dispatcher2.findHandle) until its handle is released.
 */
public class QueryTask {
    private final Context context;
    private final SessionKey key;
    private final SpcRequest request;
    private final Handler handler;
    private boolean keepNetworkOpen;

    public QueryTask(Context context, SessionKey key, SpcRequest request, Handler handler) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.request = request;
        this.handler = handler;
    }

    public QueryTask setKeepNetworkOpen(boolean keep) {
        keepNetworkOpen = keep;
        return this;
    }

    public void execute() {
        new Thread(this::run, "SpcQuery").start();
    }

    void run() {
        SpcResult result = null;
        try {
            LoginRequest login = new LoginRequest(context, key.entryPoint, SimProperties.load(context, key.simSlot, false));
            LoginManager.LoginResult loginResult = LoginManager.login(context, login);
            if (loginResult == LoginManager.LoginResult.Okay) {
                result = EntitlementService.getInstance().query(context, login, request);
            } else {
                Log2.warn("", "QueryTask - login failed: " + loginResult);
            }
        } catch (RuntimeException e) {
            Log2.warn("", "QueryTask - query failed: " + e);
        }
        if (keepNetworkOpen) {
            ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
            Network network = cm == null ? null : cm.getActiveNetwork();
            if (network != null) {
                Dispatcher2.keepHandle(EntryPointMapper.map(key.entryPoint), network);
            }
        }
        if (handler == null) {
            return;
        }
        Message message = result != null
                ? handler.obtainMessage(SpcQuery.MSG_SPC_RESPONSE_CALLBACK, result)
                : handler.obtainMessage(SpcQuery.MSG_SPC_ERROR_CALLBACK, new SpcResult(
                        SpcActionResult.StatusCode.STATUS_UNKNOWN, SpcActionResult.StatusCode.STATUS_UNKNOWN.getCode(), null, null));
        handler.sendMessage(message);
    }
}
