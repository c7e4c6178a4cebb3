/*
 * Value type for the result of a token request: a status, the token string and an expiry time.
 * Instances are created through the generated builder.
 */
package unnamed;

public abstract class AuthToken {
    public enum Status {
        OK,
        BAD_CONFIG,
        AUTH_ERROR
    }

    public abstract Status getStatus();

    public abstract String getToken();

    public abstract long getExpiryTime();

    public static Builder newBuilder() {
        // Presets expiry to 0, so a caller that sets only status and token still gets a buildable
        // token.
        return new AutoValue_AuthToken.Builder().setExpiryTime(0L);
    }

    public abstract static class Builder {
        public abstract Builder setStatus(Status status);

        public abstract Builder setToken(String token);

        public abstract Builder setExpiryTime(long timestamp);

        public abstract AuthToken build();
    }
}
