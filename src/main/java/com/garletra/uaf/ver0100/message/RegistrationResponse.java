/*
 * Carries the assertions and final challenge parameters returned for a registration.
 */
package com.garletra.uaf.ver0100.message;

import com.garletra.uaf.ver0100.types.AuthenticatorRegistrationAssertion;
import com.garletra.uaf.ver0100.types.OperationHeader;

import java.util.List;

/** UAF Reg response {header, fcParams, assertions}. */
public class RegistrationResponse extends UafResponse {
    public String fcParams;
    public List<AuthenticatorRegistrationAssertion> assertions;

    /**
     * Fills the inherited header, marking it Reg for the given appID; upv keeps its 1.0 default.
     */
    public RegistrationResponse(String appID) {
        header.op = OperationHeader.OperationType.Reg;
        header.appID = appID;
    }
}
