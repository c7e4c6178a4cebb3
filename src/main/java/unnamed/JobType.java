package unnamed;

/**
 * The messaging client's job kinds; the code is what the jobs table stores.
 */
public enum JobType {
    REGISTRATION(1),
    PING(2),
    AUTHENTICATION(3),
    REGISTRATION_CHECK(4),
    RESTART_ALL(5),
    ACKNOWLEDGEMENT(6),
    NOTIFICATION(7);

    private final int code;

    JobType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Null for an unknown code. */
    public static JobType forCode(int code) {
        for (JobType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
