/*
 * Immutable value for a delivery configuration holding a token, account id, URL, status and
 * message. Instances come only from the generated builder that builder() returns, with each field
 * set through it before build. The status is one of two values, OK or BAD_CONFIG.
 */
package unnamed;

public abstract class DeliveryConfig {

    public abstract AuthToken getConfig();

    public abstract String getAccountId();

    public abstract String getUrl();

    public abstract ConfigStatus getStatus();

    public abstract String getMessage();

    public static DeliveryConfigBuilder builder() {
        return new AutoValue_DeliveryConfig.Builder();
    }

    public abstract static class DeliveryConfigBuilder {

        public abstract DeliveryConfigBuilder setConfig(AuthToken client);

        public abstract DeliveryConfigBuilder setAccountId(String config);

        public abstract DeliveryConfigBuilder setUrl(String url);

        public abstract DeliveryConfigBuilder setStatus(ConfigStatus status);

        public abstract DeliveryConfigBuilder setMessage(String message);

        public abstract DeliveryConfig build();
    }

    public enum ConfigStatus {
        OK, BAD_CONFIG
    }
}
