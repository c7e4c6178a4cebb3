/*
 * Runs one integrity-token request against a remote IntegrityService and maps failures to
 * IntegrityException. execute builds the request from the owner, payload and nonce and passes an
 * IntegrityCallback that reports into the callback completion source. A RemoteException there is
 * logged with the request config and sent to that source with code -100.
 */
package unnamed;

import android.os.Parcelable;
import android.os.RemoteException;

public final class RequestIntegrityTokenTask extends Task2 {

    public final IntegrityManager owner;
    public final byte[] payload;
    public final Long nonce;
    public final CompletionSource callback;
    public final RequestConfig request;


    public RequestIntegrityTokenTask(IntegrityManager manager, CompletionSource callbackThis, byte[] payloadAndPayloadLength
                                     , Long nonce, Parcelable parcelable,
                                     CompletionSource tokenResponse, RequestConfig request) {
        super(callbackThis);
        this.owner = manager;
        this.payload = payloadAndPayloadLength;
        this.nonce = nonce;
        this.callback = tokenResponse;
        this.request = request;
    }

    @Override
    public final void onFailure(Exception e) {
        // A ServiceException reaching onFailure is wrapped with code -9; any other exception
        // passes to the superclass unchanged.
        if (e instanceof ServiceException) {
                super.onFailure((Exception)(new IntegrityException(-9, (Throwable)e)));
            } else {
                super.onFailure(e);
            }

    }

    @Override
    public final void execute() {
        try {
            ((IntegrityService) this.owner.serviceHolder.getService()).requestIntegrityToken(
                    IntegrityManager.buildRequest(this.owner, this.payload, this.nonce, null),
                    new IntegrityCallback(this.owner, this.callback));
        } catch (RemoteException e) {
            Logger logger = IntegrityManager.getLogger(this.owner);
            Object[] args = new Object[]{request};

            logger.log(e, "requestIntegrityToken(%s)", args);
            callback.setException((Exception)(new IntegrityException(-100, e)));
        }

    }
}
