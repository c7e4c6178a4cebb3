/*
 * Builds a deregistration request for one app ID and checks its authenticator list before it is
 * used. The constructor sets the header's operation and app ID and starts an empty list for
 * callers to fill. isValid walks that list, stops at the first bad entry, logs the reason and
 * returns false, so a list left empty never passes.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.android.framework.service.Mfac;
import com.garletra.uaf.ver0100.types.DeregisterAuthenticator;
import com.garletra.uaf.ver0100.types.OperationHeader;
import com.google.gson.annotations.Expose;
import com.dorrotro.android.client.asm.api.uaf.json.Validator;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * DeregistrationRequest is specific to operation = "Dereg".
 */
public class DeregistrationRequest extends UafRequest {

    /**
     * Each entry pairs an AAID with a key ID, and isValid skips an entry with both empty unless
     * the strict UPV 1.0 rule rejects it.
     */
    @Expose
    public final List<DeregisterAuthenticator> authenticators; // contains the data members "aaid" (AAID) and "keyID" (base64url encoding)

    public DeregistrationRequest(String appID) {
        super();

        // Relies on the header built by the superclass constructor being non-null here.
        this.header.op = OperationHeader.OperationType.Dereg;
        this.header.appID = appID;

        authenticators = new ArrayList<DeregisterAuthenticator>();
    }

    @Override
    public boolean isValid() {

        boolean valid = false;
        String errorMessage = "";

        if (authenticators != null && !authenticators.isEmpty()) {
            valid = true;
            for (DeregisterAuthenticator tmpAuthenticator : authenticators) {
                // The null checks must come first, since every later branch calls isEmpty on both
                // fields.
                if (tmpAuthenticator.aaid == null || tmpAuthenticator.keyID == null) {
                    valid = false;
                    errorMessage = "Either AAID or KeyID is null";
                    break;
                }

                // When UPV is v1.0 and strictUpv10 is configured, deregistering all is rejected
                if ((tmpAuthenticator.aaid.isEmpty() || tmpAuthenticator.keyID.isEmpty()) &&
                        header.upv.equals(new Version((short) 1, (short) 0)) &&
                        Mfac.Instance().getConfig().get(AppSDKConfig.Key.strictUpv10).getAsBoolean()) {
                    valid = false;
                    errorMessage = "Deregister All operation is not allowed";
                    break;
                } else if (tmpAuthenticator.aaid.isEmpty()) {
                    // Example: an entry with aaid "" and keyID "" on version 1.0 fails above when
                    // strictUpv10 is true. When it is false, the entry lands here and is skipped,
                    // and valid stays true.
                    if (tmpAuthenticator.keyID.isEmpty()) {
                        continue;
                    }
                    valid = false;
                    errorMessage = "AAID is empty but KeyID is not";
                    break;
                } else if (!Validator.isValidAAID(tmpAuthenticator.aaid)) {
                    valid = false;
                    errorMessage = "AAID format is invalid";
                    break;
                } else if (!tmpAuthenticator.keyID.isEmpty() &&
                        !Validator.isValidBase64Format(tmpAuthenticator.keyID, 32, 2048)) {
                    // Reached only when the AAID is non-empty and valid. An empty key ID skips
                    // this format check, so a valid AAID with an empty key ID passes.
                    valid = false;
                    errorMessage = "KeyID format is invalid";
                    break;
                }
            }// for


        } else {
            errorMessage = "No authenticators list provided";
        }

        // Only the first failure found is logged.
        if (!valid) {
            Logger.e("DeregistrationRequest", errorMessage);
        }

        return valid;
    }

}
