package com.dorrotro.android.client.asm.authenticator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.dorrotro.android.client.asm.core.AKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.asm.sdk.IAuthenticatorKernel;
import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService;
import com.dorrotro.android.uaf.asmcore.AKProcessor;
import com.dorrotro.android.uaf.asmcore.TLVCommandEncoder;

import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Kernel that forwards encoded UAF commands to a separate FIDO crypto service over Binder.
 */
public class TeeUafAuthenticatorKernel implements IAuthenticatorKernel {

    private static final String TAG = TeeUafAuthenticatorKernel.class.getSimpleName();

    // Used to lock until the remote service is connected
    private final Semaphore mSemaphore = new Semaphore(0, true);

    /**
     * Static, so every instance shares it, and the last constructed instance's application context
     * wins.
     */
    private static Context mContext;

    private IFidoCryptoService mRemoteService;
    /**
     * The matcher argument is never stored.
     */
    public TeeUafAuthenticatorKernel(Context context, IMatcher matcher) {
        // the mContext field is used only within ServiceBind() method to connect to the remote service
        mContext = context.getApplicationContext();

        mRemoteConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mRemoteService = IFidoCryptoService.Stub.asInterface(service);
                // Signal that the remote service is connected
                mSemaphore.release();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, processRequest returns null until ServiceBind connects
                // again.
                mRemoteService = null;
            }
        };
    }

    /*
    * Attach to the remote service if it is not already connected to it
    * */
    public void ServiceBind() {
        // Bind to android service which provides FIDO operations from Secure OS
        Intent intent = new Intent("com.dorrotro.android.tee.fidocryptoservice.IFidoCryptoService");
        intent.setPackage("com.dorrotro.android.tee.fidocryptoservice");
        if (mRemoteService == null) {
            // Get a handle to the remote service if we do not have one already
            mContext.bindService(intent, mRemoteConnection,
                    Context.BIND_AUTO_CREATE);
            // Check if the method is run on the main thread which is not supposed to be blocked
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Logger.w(TAG, "ServiceBind: the function is called on the main thread.");
                // On the main thread the method returns without waiting, because the connection
                // callback runs on that same thread and blocking would deadlock. mRemoteService
                // may therefore still be null right after this call.
                return;
            }
            try {
                // Block until we have the reference to the remote service
                do {
                    mSemaphore.acquire();
                } while (mRemoteService == null);
            } catch (InterruptedException e) {
                // An interrupt is turned into an unchecked exception, so the caller cannot retry
                // quietly.
                throw new IllegalArgumentException("ServiceBind: wait for remote connection was interrupted.", e);
            }
        }
    }

    @Override
    public EnumSet<AttachmentHint> getAttachmentHint() {
        return EnumSet.of(AttachmentHint.ATTACHMENT_HINT_INTERNAL);
    }

    // The matcher is not used here; the encoded request is passed to the remote service as is.
    @Override
    public AKResponseParams processRequest(AKRequestParams param, Map<AKDataKeys, Object> additionalParams) {
        final AKProcessor.UafAKRequestParams uafParam = (AKProcessor.UafAKRequestParams) param;
        if (mRemoteService == null) {
            Logger.e(TAG, "processRequest: The remote service is unavailable");
            return null;
        }
        try {
            final byte[] fidoCmd = TLVCommandEncoder.encode(uafParam);
            final ByteBuffer buffer = ByteBuffer.allocate(fidoCmd.length);
            buffer.put(fidoCmd);
            // The service takes and returns Base64 text, so the binary TLV command is encoded in
            // both directions.
            final String fidoCmdStr = Base64.encodeToString(buffer.array(), Base64.DEFAULT);
            // A reference cached before a disconnect can still fail here. RemoteException leads to
            // a null response.
            final String fidoRespStr = mRemoteService.process(fidoCmdStr);
            final byte[] encodedResponse = Base64.decode(fidoRespStr, Base64.DEFAULT);
            return TLVCommandEncoder.decode(uafParam.cmd, encodedResponse);
        } catch (RemoteException e) {
            Logger.e(TAG, "Failed to process the UAF request", e);
        }
        return null;
    }

    private final ServiceConnection mRemoteConnection;

    @Override
    public IAKDigestMethod getDigestMethod() {
        return new AKDigestMethod();
    }

    @Override
    public boolean requiresKeyHandleForDereg() {
        return false;
    }

    @Override
    public boolean postProcess() {
        return true;
    }
}
