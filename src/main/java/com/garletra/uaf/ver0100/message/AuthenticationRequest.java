/*
 * Holds a parsed UAF authentication request and checks its required parts.
 */
package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.asm.api.uaf.json.Validator;
import com.garletra.uaf.ver0100.types.Policy;

import java.util.List;

/** UAF Auth request {header, challenge, transaction, policy}. */
public class AuthenticationRequest extends UafRequest {
    public String challenge;
    public List<AuthenticateIn.Transaction> transaction;
    public Policy policy;

    @Override
    public boolean isValid() {
        // Needs a valid header, a Base64 challenge within Validator's 8 and 64 bounds, and a valid
        // policy; transaction is not checked.
        return super.isValid() && Validator.isValidBase64Format(challenge, 8, 64) && policy != null && policy.isValid();
    }
}
