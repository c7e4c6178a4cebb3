package unnamed;

/**
 * Errors of the messaging client's own calls to the server.
 */
public enum ErrorCode {
    UNAUTHORIZED(401, "unauthorized");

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
