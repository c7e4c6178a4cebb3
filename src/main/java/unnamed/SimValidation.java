package unnamed;

import java.util.HashMap;

/**
 * The SIM of a login request checked against the account and identity records stored for its
 * ICCID (IdentityValidator): validate() sets the SIM result and both matches.
 */
public interface SimValidation {

    /** The state of the request's SIM. */
    enum SimResult {
        SimReady,
        SimMissingIdentities,
        SimForbidden,
        SimNotReady,
        SimNotFound
    }

    /** How a stored record compares with the SIM. */
    enum Match {
        Match,
        Mismatch,
        NotSet
    }

    void validate();

    SimResult getSimResult();

    LoginRequest getRequest();

    Match getAccountMatch();

    Match getIdentityMatch();

    /** The identity record stored for the SIM's ICCID, or null. */
    HashMap getIdentityRow();
}
