package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The login client's cipher stores by name ("tok": the SPC tokens), each an AES key of the AndroidKeyStore. */
public class CryptoStore {
    public static CryptoStore instance;
    public final Map<String, CipherStore> stores = new HashMap<>();

    public static synchronized CryptoStore getInstance() {
        if (instance == null) {
            instance = new CryptoStore();
        }
        return instance;
    }

    public static CipherStore get(String name) throws CryptoException {
        CryptoStore store = getInstance();
        synchronized (store.stores) {
            CipherStore cipher = store.stores.get(name);
            if (cipher == null) {
                cipher = new KeystoreAesKeyManager(name);
                store.stores.put(name, cipher);
            }
            return cipher;
        }
    }

    /** Drops the keys of every store made so far. */
    public void cleanArtifacts(Context context) throws CryptoException {
        synchronized (stores) {
            for (CipherStore cipher : stores.values()) {
                cipher.clearKey(context);
            }
        }
    }
}
