/*
 * Returns the platform keystore named AndroidKeyStore, loaded and ready for lookups; any failure
 * to get or load it surfaces as CryptoException with the cause kept.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/** The device's AndroidKeyStore, loaded. */
public abstract class KeyStoreLoader {
    public static KeyStore getKeyStore() throws CryptoException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // This provider takes no stream or password, so null is passed.
            keyStore.load(null);
            return keyStore;
        } catch (GeneralSecurityException | IOException e) {
            throw new CryptoException("unable to load AndroidKeyStore", e);
        }
    }
}
