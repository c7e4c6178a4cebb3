package unnamed;

/**
 * Stand-in for the Play Integrity library's token request (see IntegrityClientFactory).
 */
public class RequestConfig {
    public final String nonce;
    public final Long projectNumber;

    public RequestConfig(String nonce, Long projectNumber) {
        this.nonce = nonce;
        this.projectNumber = projectNumber;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public String nonce;
        public Long projectNumber;

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public Builder setProjectNumber(long projectNumber) {
            this.projectNumber = projectNumber;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(nonce, projectNumber);
        }
    }
}
