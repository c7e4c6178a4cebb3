package unnamed;

/**
 * Stand-in for the Play Integrity library's token response (see IntegrityClientFactory).
 */
public class IntegrityTokenResult {
    public final String token;

    public IntegrityTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
