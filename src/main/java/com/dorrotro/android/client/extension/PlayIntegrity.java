/*
 * Obtains a Play Integrity token and sends it as the outgoing "dorrotro.play.integrity" extension.
 * start reads the incoming extension's preference and optional project id, removes that extension,
 * and combines the preference with the configured mode to decide whether requested is set. finish
 * then calls requestAttestation synchronously, adds integrityResult to the outgoing list and
 * clears requested. requestAttestation checks the library and Play services, sends an asynchronous
 * token request and blocks on a semaphore until a success or failure handler records the outcome.
 */
package com.dorrotro.android.client.extension;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.fidoagentapi.Extension;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.MobileServicesAvailabilityChecker;

import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import unnamed.AndroidResourceIds;

/**
 * Extension processor that asks the Play Integrity library for a token and sends it out as the
 * "dorrotro.play.integrity" extension. Only runs when start() has set requested, and finish() clears
 * it again.
 */
public class PlayIntegrity implements IExtensionProcessor {
    private static final String TAG = "PlayIntegrity";
    private static final String KEY_PREFERENCE = "preference";
    private static final String KEY_DATA = "data";
    public static final String KEY_REQUIRED = "required";
    public static final String KEY_PREFERRED = "preferred";

    /**
     * When null, start returns at once, so requested stays false and finish adds nothing.
     */
    public final INonceGenerator nonceGenerator;
    public final Context context;
    /**
     * Set by start and read and cleared by finish, so one start enables at most one attestation.
     */
    public boolean requested;
    /**
     * Starts with zero permits, so tryAcquire in requestAttestation waits until one of the two
     * handlers releases a permit.
     */
    public final Semaphore attestationSemaphore = new Semaphore(0, true);
    /**
     * Filled either by start from an incoming projectId or lazily from a string resource; once
     * non-null, the resource is never read again.
     */
    public Long projectNumber;
    /**
     * Holds the token, or the code "a" or "p" set on the failure paths; this value is what finish
     * sends.
     */
    public String integrityResult = null;


    public PlayIntegrity(Context context, INonceGenerator nonceGenerator) {
        this.context = context;
        this.requested = false;
        this.nonceGenerator = nonceGenerator;
    }

    /**
     * Send request to play integrity library and waits for response
     */
    public final void requestAttestation() {
        // If the resource text is not a valid long, the error is logged, projectNumber stays null
        // and the request goes out without a cloud project number.
        if(projectNumber == null) {
            try {
                projectNumber = Long.parseLong(context.getResources().getString(AndroidResourceIds.nnl_google_project_number));
            } catch (NumberFormatException e) {
                Logger.e(TAG, "Project ID provided in String resources should be Long number");
            }
        }
        // Each early return leaves integrityResult set, so finish always has a value to send.
        if(!MobileServicesAvailabilityChecker.isPlayIntegrityLibraryAvailable(context)) {
            integrityResult = "a";
            Logger.e(TAG, "Play integrity library dependency is missing in application");
            return;
        }

        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (result) {
            case 0:
                //Ok to call obtain integrity token
                break;
            // Status codes that mean Play services are unavailable on the device
            case 1:
            case 2:
            case 3:
            case 9:
            case 16:
                Logger.w(TAG, "Google play services is not available");
                integrityResult = "p";
                return;
            default:
                Logger.w(TAG, "Google play services connection error: "+result);
                integrityResult = "a";
                return;
        }

        String noKnockNonce = nonceGenerator.generateNonce();
        if(noKnockNonce != null) {
            // Removes permits left by an earlier handler release, for example a callback that
            // arrived after a previous timeout, so this wait ends only on the current request's
            // callback.
            attestationSemaphore.drainPermits();
            IntegrityTokenRequest.Builder builder = IntegrityTokenRequest.builder().setNonce(noKnockNonce);
            if(projectNumber != null) {
                builder.setCloudProjectNumber(projectNumber);
            }
            Task<IntegrityTokenResponse> integrityTask =
                    IntegrityManagerFactory.create(context).requestIntegrityToken(builder.build());
            integrityTask.addOnSuccessListener(this::handleAttestationResult);
            integrityTask.addOnFailureListener(this::handleAttestationError);
        } else {
            Logger.e(TAG, "Failed to create nonce");
            integrityResult = "a";
            return;
        }
        try {
            // Blocks the caller of finish for up to 5 * 1000 = 5000 ms; on timeout or interrupt
            // the result becomes "a".
            if(!attestationSemaphore.tryAcquire(5 * 1000, TimeUnit.MILLISECONDS)) {
                Logger.e(TAG, "Failed to acquire semaphore");
                integrityResult = "a";
            }
        } catch (InterruptedException e) {
            Logger.e(TAG, "Play Integrity attestation process was interrupted.", e);
            integrityResult = "a";
        }
    }

    public final void handleAttestationResult(IntegrityTokenResponse result) {
        // Written before release, so the waiting thread sees the token once tryAcquire returns.
        integrityResult = result.token();
        attestationSemaphore.release();
    }

    public final void handleAttestationError(Exception e) {
        Logger.e(TAG, "Failed to get attestation result.", e);
        integrityResult = "a";
        attestationSemaphore.release();
    }

    @Override
    public void finish(IExtensionList outgoingExtensions, HashMap<ExtProcParamKey,
            String> params) {
        // Runs the whole blocking attestation here, so finish can take up to the 5000 ms wait.
        if(requested) {
            requestAttestation();
            outgoingExtensions.addExtension("dorrotro.play.integrity", integrityResult,
                    false);
            requested = false;
        }
    }

    @Override
    public void start(IExtensionList incomingExtensions, HashMap<ExtProcParamKey, String> params,
                      ActivityProxy activityProxy) {
        if(nonceGenerator == null) {
            return;
        }
        boolean isRequired = false;
        final Extension ext = incomingExtensions.getExtension("dorrotro.play.integrity");
        if (ext != null) {
            final Gson gson = new Gson();
            // A malformed data string makes Gson throw here; an empty one can give a null object,
            // which the checks below allow for.
            JsonObject extensionData = gson.fromJson(ext.getData(), JsonObject.class);
            String preference = null;

            if(extensionData != null && extensionData.has(KEY_PREFERENCE)) {
                preference = extensionData.get(KEY_PREFERENCE).getAsString();
            }
            if(extensionData != null && extensionData.has(KEY_DATA)) {
                // When a nested "data" object exists, projectId is looked up inside it rather than
                // at the top level.
                extensionData = extensionData.get(KEY_DATA).getAsJsonObject();
            }
            if(extensionData != null && extensionData.has("projectId") ) {
                // Long.parseLong throws NumberFormatException for a non-numeric id, and it is not
                // caught in this method.
                projectNumber = Long.parseLong(extensionData.get("projectId").getAsString());
            }

            // An absent preference, "required" or "preferred" makes isRequired true; any other
            // value, such as {"preference":"x"}, leaves it false.
            isRequired = preference == null || preference.equals(KEY_REQUIRED)
                         || preference.equals(KEY_PREFERRED);
        }
        // Removed even when absent or not acted on, so later processors never see it.
        incomingExtensions.removeExtension("dorrotro.play.integrity");

        final String operationType = params.get(ExtProcParamKey.EXT_OP_TYPE);
        ExtensionMode mode = ExtensionConfigHelper.getConfigExtensionMode(context,
                AppSDKConfig.Key.sendPlayIntegrity.name(), operationType);

        // silently and always enable attestation unconditionally, requested enables it only when
        // isRequired, and never only logs.
        switch (mode) {
            case silently:
            case always:
                requested = true;
                break;
            case requested:
                if (isRequired) {
                    requested = true;
                }
                break;
            case never:
                if (isRequired) {
                    Logger.i(TAG, "Play Integrity extension processing disabled");
                }
                break;
        }
    }
    public interface INonceGenerator
    {
        String generateNonce();
    }
}
