package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored identity's crypto by name ("iden"): the cipher of its signature (a CryptoStore key)
 * and the provider of its checksum.
 */
public abstract class IdentityProviderFactory {

    public static final Map<String, IdentityProvider> providers = new HashMap<>();

    public static CipherStore getCipher(String name) throws CryptoException {
        return CryptoStore.get(name);
    }

    public static synchronized IdentityProvider getIdentityProvider(String name) {
        IdentityProvider provider = providers.get(name);
        if (provider == null) {
            provider = new IdentityProvider(name);
            providers.put(name, provider);
        }
        return provider;
    }
}
