package unnamed;

/**
 * The provider in place until an app installs its own: this app has no pending-authentications
 * screen, so there is none to build.
 */
public class DefaultProvider extends ProviderHolder2 {
    @Override
    public RequestHandler2 createRequest(PendingAuthsFragmentRequest request) {
        return null;
    }
}
