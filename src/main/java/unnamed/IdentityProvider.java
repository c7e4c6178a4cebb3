package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.ProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * The keyed checksum of a stored identity (IdentityManager): an HMAC-SHA256 over its fields, with a
 * key kept in the AndroidKeyStore under the provider's name, as CryptoStore keeps its AES keys.
 */
public class IdentityProvider {

    public final String keyAlias;

    public IdentityProvider(String name) {
        this.keyAlias = "lc.crypto." + name + ".crc";
    }

    public final KeyStore keyStore() throws CryptoException {
        return KeyStoreLoader.getKeyStore();
    }

    /** Replaces the key, so that earlier checksums no longer match. */
    public void regenerateKey(Context context) throws CryptoException {
        try {
            KeyStore store = keyStore();
            if (store.containsAlias(keyAlias)) {
                store.deleteEntry(keyAlias);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256, store.getProvider());
            generator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN).build());
            generator.generateKey();
        } catch (GeneralSecurityException | ProviderException e) {
            throw new CryptoException("error generating checksum key", e);
        }
    }

    public void createKeyIfMissing(Context context) throws CryptoException {
        try {
            if (!keyStore().containsAlias(keyAlias)) {
                regenerateKey(context);
            }
        } catch (GeneralSecurityException e) {
            throw new CryptoException("error reading checksum key", e);
        }
    }

    /** Base64 of the HMAC over the fields, each followed by a separator; fails without a key. */
    public String computeChecksum(Context context, String... fields) throws CryptoException {
        try {
            SecretKey key = (SecretKey) keyStore().getKey(keyAlias, null);
            if (key == null) {
                throw new CryptoException("no checksum key");
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            for (String field : fields) {
                mac.update(String.valueOf(field).getBytes(StandardCharsets.UTF_8));
                mac.update((byte) '|');
            }
            return Base64.encodeToString(mac.doFinal(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CryptoException("error computing checksum", e);
        }
    }
}
