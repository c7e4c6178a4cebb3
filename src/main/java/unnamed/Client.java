package unnamed;

/**
 * A client of the login engine service (LoginEngineService) for the EAP-AKA identity of a SIM.
 * Results come back on the callback.
 */
public interface Client {
    boolean isRequestActive();

    void cancelRequest();

    void setSubscriptionId(Integer subscriptionId);

    void setUseAuthToken(boolean useAuthToken);

    /** Asks for the SIM's identity; the callback gets it, an error, or a timeout after timeoutMs. */
    void queryIdentity(long timeoutMs);

    /** Drops the SIM's token (all tokens when deleteAll); the callback gets onInvalidateSuccess or an error. */
    void invalidateToken(boolean deleteAll, long timeoutMs);

    interface ClientCallback {
        void onIdentitySuccess(IdentityResult result, int subscriptionId);

        void onInvalidateSuccess();

        void onError(int errCode, String message);

        void onTimeout();
    }
}
