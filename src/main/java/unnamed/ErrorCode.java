package unnamed;

/**
 * Errors of the messaging client's own calls to the server, and of the FIDO agent.
 */
public enum ErrorCode {
    UNAUTHORIZED(401, "unauthorized"),
    // the FIDO agent's errors (FidoAgentApiIntentActivity), returned by name as vzFidoAgentErrCode
    AGENT_PERMISSIONS_ERR(100, "agent permissions"),
    MALFORMED_REQUEST_DATA(101, "malformed request data"),
    MALFORMED_REQUEST_INTENT(102, "malformed request intent"),
    MALFORMED_OPTIONS_DATA(103, "malformed options data"),
    MALFORMED_EXTRAS_DATA(104, "malformed extras data"),
    APP_AUTH_ERROR(105, "calling app not authorized"),
    RATE_LIMITED(106, "rate limited"),
    NON_VZW_SIM(107, "SIM not allowed"),
    NON_VZW_NETWORK(108, "network not allowed"),
    DEVICEID_ERROR(109, "device id error"),
    REQUEST_BLOCKED(110, "request blocked"),
    UNKNOWN_OPERATION(111, "unknown operation"),
    INTERNAL_ERROR(112, "internal error");

    private final int code;
    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
