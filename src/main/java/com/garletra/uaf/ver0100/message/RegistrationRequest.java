/*
 * Holds a parsed UAF registration request and checks its required parts.
 */
package com.garletra.uaf.ver0100.message;

import com.dorrotro.android.client.asm.api.uaf.json.Validator;
import com.garletra.uaf.ver0100.types.Policy;

/** UAF Reg request {header, challenge, username, policy}. */
public class RegistrationRequest extends UafRequest {
    public String challenge;
    public String username;
    public Policy policy;

    @Override
    public boolean isValid() {
        // The username must be 1 to 128 characters; challenge and policy follow the same rules as
        // in AuthenticationRequest.
        return super.isValid() && Validator.isValidBase64Format(challenge, 8, 64)
                && username != null && !username.isEmpty() && username.length() <= 128
                && policy != null && policy.isValid();
    }
}
