/*
 * Runs a "serviceQuery" operation through the inherited token-request flow and hands its result to
 * a caller's Handler. createOperation builds a ServiceTask and registers this object as its result
 * listener, so onResult receives the outcome and forwards it to notifyCaller. notifyCaller posts
 * the result as message 10001. An abort instead sends a STATUS_UNKNOWN result along the same path.
 */
package unnamed;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;

import com.pelvatix.mips.eap.data.SpcActionResult;
import com.pelvatix.mips.eap.data.SpcRequest;
import com.pelvatix.mips.eap.data.SpcResult;

public class ServiceQueryTask
        extends TokenRequestTask
        implements ServiceTask.ResultListener
{

    public final SpcRequest request;
    public final Handler callerHandler;
    /**
     * Read only in createOperation, so changing it after the operation exists has no effect on
     * that operation.
     */
    public boolean notifyEnabled = false;

    public ServiceQueryTask(Context context,
                            BaseBundle extras,
                            SpcRequest request,
                            Handler callerHandler)
    {
        super(context, extras);
        this.request = request;
        this.callerHandler = callerHandler;

    }

    @Override
    public  void onResult(ServiceTask task, SpcResult result) {
        notifyCaller(result);
    }

    @Override
    public String getTag() {
        return "";
    }

    @Override
    public String getOperationName() {
        return "serviceQuery";
    }

    /**
     * After the superclass abort, the caller still receives a result carrying STATUS_UNKNOWN and
     * its numeric code, with the remaining fields null.
     */
    @Override
    public void abortWithUnknownStatus() {
        super.abortWithUnknownStatus();
        SpcActionResult.StatusCode code = SpcActionResult.StatusCode.STATUS_UNKNOWN;
        notifyCaller(new SpcResult(code, code.getCode(), null, null));
    }

    @Override
    public boolean usesLegacyFlow() {
        return true;
    }

    @Override
    public PersistableBundle createRequestBundle() {
        return TokenRequestTask.createBundle(entryPoint, simTarget);
    }

    /**
     * Passes this instance twice, once as owning task and once as result listener, together with
     * the inherited session and token request.
     */
    @Override
    public Task3 createOperation() {
        ServiceTask task = new ServiceTask
                (context, this, request, session, tokenRequest, this);
        task.setNotifyEnabled(notifyEnabled);
        return task;
    }

    @Override
    public boolean requiresContent() {
        return false;
    }

    @Override
    public boolean skipContentNotify() {
        return true;
    }

    @Override
    public boolean isBlocked() {
        return false;
    }

    /**
     * Helper method to notify the original service caller of any
     * result.
     */
    public void notifyCaller(SpcResult result)
    {
        // With a null handler the result is dropped silently.
        if(callerHandler == null) return; // nobody to notify

        // Need to confirm the looper and looper thread exist before using

        if ((callerHandler.getLooper() == null) ||
                (callerHandler.getLooper().getThread() == null) ||
                !(callerHandler.getLooper().getThread().isAlive())) {
            return;
        }

        // send message via handler
        Message message = callerHandler.obtainMessage(
                10001, result);
        // sendMessage returns false when the message cannot be queued; the failure is only logged
        // and the result is lost.
        boolean sendResult = callerHandler.sendMessage(message);

        if(!sendResult) {
            Log2.log("","notifyServiceCaller - sendMessage failed on service callback");
        }
    }

    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }
}
