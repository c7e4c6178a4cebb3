/*
 * Carries the assertions and final challenge parameters returned for an authentication.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.AuthenticatorSignAssertion;
import com.garletra.uaf.ver0100.types.OperationHeader;

import java.util.List;

/** UAF Auth response {header, fcParams, assertions}. */
public class AuthenticationResponse extends UafResponse {
    public String fcParams;
    public List<AuthenticatorSignAssertion> assertions;

    /**
     * Fills the header that UafMessage already created, marking it Auth for the given appID.
     */
    public AuthenticationResponse(String appID) {
        header.op = OperationHeader.OperationType.Auth;
        header.appID = appID;
    }
}
