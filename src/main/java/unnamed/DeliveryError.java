package unnamed;

/**
 * Outcome codes of a message delivery, as the ack reports them to the messaging server.
 */
public enum DeliveryError {
    NO_ERROR(0, "no error"),
    NO_TARGETS_FOUND(1, "no target package found on the device"),
    TARGET_LIST_EMPTY(2, "target package list empty");

    private final int code;
    private final String message;

    DeliveryError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** NO_ERROR for an unknown code. */
    public static DeliveryError fromCode(int code) {
        for (DeliveryError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return NO_ERROR;
    }
}
