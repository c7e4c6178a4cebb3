package unnamed;

import android.content.Context;

/** Encrypts the login client's stored values with one key of the key store. */
public interface CipherStore {
    void generateKey(Context context) throws CryptoException;

    void clearKey(Context context) throws CryptoException;

    String encrypt(Context context, String data) throws CryptoException;

    String decrypt(Context context, String data) throws CryptoException;

    /** Drops the key, so that nothing encrypted with it can be read again. */
    default void clear(Context context) throws CryptoException {
        clearKey(context);
    }

    /** Replaces the key with a new one. */
    default void regenerateKey(Context context) throws CryptoException {
        clearKey(context);
        generateKey(context);
    }
}
