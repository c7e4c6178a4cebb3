/*
 * Tracks one out-of-band operation shown as a QR code and waits for its outcome by polling the
 * server. getBitmap renders the QR image from modeResult. waitForResult blocks the caller while a
 * timer thread sends a STATUS_ request every two seconds with the stored handle, session and
 * server URL. The timer thread ends polling on a final status, a failure or a cancel, storing
 * authenticationData or error and releasing resultSemaphore, which the caller waits on for at most
 * 150 seconds. cancelWait asks the server to cancel and flags the timer thread to stop.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.OperationType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.Logger;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class QRCodeSession {
    /**
     * Checked by the timer thread at the start of every tick; onPending is called at most once per
     * session, on the first pending status.
     */
    public interface IOnQRPendingListener {
        boolean isCanceled();

        void onPending(JsonObject additionalData);
    }

    /**
     * Filled by the timer thread on a final successful status and read after waitForResult
     * returns; stays null otherwise.
     */
    public AuthenticationData authenticationData = null;
    public final SessionData sessionData;
    /**
     * Created by waitForResult; cancelWait does nothing until it is non-null, that is, until
     * waiting has started.
     */
    public Timer pollTimer;
    public final AppSDKPlus appSdk;
    public final AppSDK2.Operation operation;
    public final RestResponse.ModeResult modeResult;
    /**
     * Starts with no permits, so the caller blocks until the timer thread releases it once when
     * polling stops.
     */
    public final Semaphore resultSemaphore = new Semaphore(0, true);
    /**
     * Failure recorded by the timer thread and rethrown on the caller thread after the semaphore
     * is acquired.
     */
    public AppSDKException error = null;
    /**
     * Written from the caller thread and read on the timer thread.
     */
    public volatile boolean cancelRequested = false;
    /**
     * Used only on the timer thread; keeps onPending from firing on every 4005 status.
     */
    public boolean pendingNotified = false;
    public final String oobStatusHandle;
    public final String serverUrl;
    public final IRestClient restClient;
    public final HashMap extras;

    public QRCodeSession(AppSDKPlus appSdk, SessionData sessionData, RestResponse.ModeResult modeResult, AppSDK2.Operation operation, String oobStatusHandle, String serverURL, IRestClient restClient, HashMap<String, String> extras) {
        this.appSdk = appSdk;
        this.modeResult = modeResult;
        this.operation = operation;
        this.sessionData = sessionData;
        this.serverUrl = serverURL;
        this.oobStatusHandle = oobStatusHandle;
        this.restClient = restClient;
        this.extras = extras;
    }

    /**
     * Sends a CANCEL_STATUS_ request for the operation and sets cancelRequested so that the next
     * timer tick fails with CANCELED; server errors from the cancel call are only logged. For
     * OOB_AUTH the request is CANCEL_STATUS_OOB_AUTH, so each operation name needs a matching
     * OperationType constant.
     */
    public void cancelWait() {
        try {
            if (pollTimer != null) {
                // Set before the request, so the next tick still sees the flag even if the cancel
                // call throws.
                cancelRequested = true;
                RestRequest restRequest = new RestRequest();
                RestParams params = new RestParams();
                restRequest.setOperation(OperationType.valueOf("CANCEL_STATUS_" + operation.name())).
                        setOobStatusHandle(
                                oobStatusHandle);
                JsonObject jObj = restClient.sendRequest(restRequest.toJSON(),
                        params.setServerUrl(serverUrl).setSessionData(this.sessionData).setSessionKeys(appSdk.mSessionKeys));
                RestResponse.fromJSON(jObj);
            }
        } catch (AppSDKException e) {
            Logger.e("QRCodeSession", "Server Error", e);
        }
    }

    public AuthenticationData getAuthenticationData() {
        return authenticationData;
    }

    public Bitmap getBitmap() {
        Bitmap bitmap;

        byte[] blob = Base64.decode(modeResult.qrCode.qrImage, Base64.DEFAULT);
        if (blob == null) {
            throw new AppSDKException(ResultType.INVALID_QR);
        }
        // Decoded bytes that BitmapFactory cannot turn into an image give INVALID_QR.
        bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
        if (bitmap == null) {
            throw new AppSDKException(ResultType.INVALID_QR, "Failed to create bitmap");
        }
        // Scaled to a fixed 600 by 600 pixels with filtering off, so module edges stay sharp
        // instead of being blended.
        bitmap = Bitmap.createScaledBitmap(bitmap, 600, 600, false);

        return bitmap;
    }

    public RestResponse.ModeResult getModeResult() {
        return modeResult;
    }

    public void waitForResult(final IOnQRPendingListener listener) {
        // OOB_AUTH results are reported to the listener as AUTH; any other operation is reported
        // as REG.
        final OperationResultListener.ListenerOperationType lot = operation.equals(AppSDK2.Operation.OOB_AUTH)
                ? OperationResultListener.ListenerOperationType.AUTH
                : OperationResultListener.ListenerOperationType.REG;
        pollTimer = new Timer();

        // The first tick runs at once and then every 2000 ms on the Timer's own thread; a tick
        // that throws or reaches a final status cancels the timer, so the semaphore is released
        // only once.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Pending statuses leave the timer running for the next poll.
                boolean keepPolling = false;
                try {
                    // A canceled listener triggers the server cancel here, and the cancelRequested
                    // check below then ends polling in the same tick.
                    if (listener.isCanceled()) {
                        cancelWait();
                    }

                    if (cancelRequested) {
                        // Cleared before throwing; the CANCELED failure goes through onFailure and
                        // then to the waiting caller.
                        cancelRequested = false;
                        throw new AppSDKException(ResultType.CANCELED);
                    }

                    RestRequest restRequest = new RestRequest();
                    // E.g. OOB_AUTH polls with STATUS_OOB_AUTH.
                    String operation = "STATUS_"
                            + QRCodeSession.this.operation.name();
                    RestParams params = new RestParams();

                    restRequest.setOperation(OperationType.valueOf(operation)).setOobStatusHandle(oobStatusHandle);
                    JsonObject jObj = restClient.sendRequest(restRequest.toJSON(),
                            params.setServerUrl(serverUrl).setSessionData(sessionData).setSessionKeys(appSdk.mSessionKeys));

                    RestResponse restResponse = RestResponse.fromJSON(jObj);

                    // A response without a status code is a server error; one whose id starts with
                    // CANCEL_STATUS means the operation was canceled.
                    if (restResponse.statusCode == null) {
                        Logger.e("QRCodeSession", "Server Error");
                        throw new AppSDKException(ResultType.SERVER_ERROR);
                    } else if (restResponse.id != null && restResponse.id.startsWith("CANCEL_STATUS")) {
                        throw new AppSDKException(ResultType.CANCELED);
                    }

                    ResultType rt = restResponse.getResultType();
                    if (rt == ResultType.SUCCESS) {
                        // Among successful results, 4005 notifies onPending once and keeps
                        // polling, 4004 keeps polling silently, and any other status is final.
                        if (restResponse.statusCode.equals("4005")) {
                            if (!pendingNotified) {
                                pendingNotified = true;
                                listener.onPending(restResponse.additionalInfo);
                            }
                            keepPolling = true;
                        } else if (restResponse.statusCode.equals("4004")) {
                            keepPolling = true;
                        } else {
                            // The final result fills authenticationData for the caller and an
                            // OperationData for the shared listener: the user name goes to both,
                            // while pushHandle and the device id, as secondDevice, go only into
                            // the listener's additional info.
                            authenticationData = new AuthenticationData();
                            AuthenticationData ad = authenticationData;
                            ad.sessionData = restResponse.sessionData;
                            ad.additionalInfo = restResponse.additionalInfo;

                            IOperationResultListener.OperationData opData = new IOperationResultListener.OperationData();
                            if (restResponse.userName != null) {
                                authenticationData.profileData = new HashMap<>();
                                authenticationData.profileData.put("userName", restResponse.userName);
                                opData.username = restResponse.userName;
                            }
                            opData.additionalInfo = new JsonObject();
                            if (restResponse.push != null) {
                                if (restResponse.push.get("pushHandle") != null) {
                                    opData.additionalInfo.add("pushHandle", restResponse.push.get("pushHandle"));
                                }
                            }
                            if (restResponse.additionalInfo != null) {
                                if (restResponse.additionalInfo.get("device") != null) {
                                    if (restResponse.additionalInfo.get("device").getAsJsonObject().get("id") != null) {
                                        opData.additionalInfo.add("secondDevice", restResponse.additionalInfo.get("device").getAsJsonObject().get("id"));
                                    }
                                }
                            }

                            OperationResultListener.getInstance(appSdk.mContext).onComplete(lot, opData, extras);
                        }
                    } else {
                        // Any non-success result type becomes the thrown failure.
                        Logger.e("QRCodeSession", "Server Error: " + restResponse.statusCode);
                        throw new AppSDKException(rt);
                    }
                } catch (AppSDKException e) {
                    // The failure's additional data is created when absent and extended with
                    // operationType, e.g. OOB_AUTH, before the listener sees it.
                    JsonObject errExtras = e.getAdditionalData();
                    if (errExtras == null) {
                        errExtras = new JsonObject();
                    }
                    errExtras.addProperty("operationType", QRCodeSession.this.operation.name());
                    e.setAdditionalData(errExtras);

                    OperationResultListener.getInstance(appSdk.mContext).onFailure(lot, e, extras);
                    if (e.getMessage() != null) {
                        Logger.e("QRCodeSession", e.getMessage(), e);
                    }

                    // Stored before the finally block releases the semaphore, so the caller reads
                    // it only after acquiring.
                    error = e;
                } finally {
                    // Only pending statuses skip this; every other path, failures included, stops
                    // the timer and wakes the caller.
                    if (!keepPolling) {
                        pollTimer.cancel();
                        resultSemaphore.release();
                    }
                }
            }
        }, 0, 2 * 1000);

        try {
            // Waits up to 150 seconds, about 75 polls at two seconds each; on timeout the timer is
            // stopped and CANCELED is thrown without going through onFailure.
            if (!resultSemaphore.tryAcquire(150, TimeUnit.SECONDS)) {
                pollTimer.cancel();
                Logger.e("QRCodeSession", "QR Code scanning timed out.");
                throw new AppSDKException(ResultType.CANCELED);
            }
        } catch (InterruptedException e) {
            Logger.e("QRCodeSession", "Failed to try acquire a semaphore ", e);
            pollTimer.cancel();
            // Restores the interrupt flag before turning the interruption into CANCELED.
            Thread.currentThread().interrupt();
            throw new AppSDKException(ResultType.CANCELED);
        }

        // On success error stays null and the method returns normally; the result is then
        // available from getAuthenticationData.
        if (error != null) {
            throw error;
        }
    }
}
