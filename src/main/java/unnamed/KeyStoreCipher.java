package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Class provides functionality to encrypt/decrypt data using Java's
 * {@link KeyStore} as well as methods to delete keys.
 */
public abstract class KeyStoreCipher implements CipherStore {

    public static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    public final KeyStore keyStore;
    public final String keyAlias;

    /**
     * Constructor.
     *
     * @param keyName name to assign to this key
     */
    public KeyStoreCipher(String keyName) throws CryptoException {

        keyStore = KeyStoreLoader.getKeyStore();
        keyAlias = buildKeyAlias(keyName);
    }

    @Override
    public void clearKey(Context context) throws CryptoException {

        SystemClock.elapsedRealtime();

        try {

            // do we have any entries in the key store?
            if (keyStore.containsAlias(keyAlias)) {
                // clear the entry
                keyStore.deleteEntry(keyAlias);
            }

        } catch (KeyStoreException e) {
            throw new CryptoException("error clearing key", e);
        }
    }

    @Override
    public String encrypt(Context context, String data) throws CryptoException {

        if (data == null) {
            return null;
        }

        SystemClock.elapsedRealtime();
        byte[] bytes = data.getBytes(UTF8_CHARSET);
        String enc;

        try {

            SystemClock.elapsedRealtime();
            // retrieve a key (generating one if missing)
            SecretKey key = getSecretKey(context, true);

            SystemClock.elapsedRealtime();
            SystemClock.elapsedRealtime();
            // and prepare...
            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, key, null);

            SystemClock.elapsedRealtime();
            SystemClock.elapsedRealtime();
            byte[] encData = cipher.doFinal(bytes);

            SystemClock.elapsedRealtime();
            SystemClock.elapsedRealtime();
            // retrieve the IV
            byte[] iv = cipher.getIV();

            // construct encoded payload
            SystemClock.elapsedRealtime();
            enc = buildPayload(encData, iv);

        } catch (GeneralSecurityException e) {
            throw new CryptoException("error encrypting", e);
        }

        SystemClock.elapsedRealtime();
        // done
        return enc;
    }

    @Override
    public String decrypt(Context context, String data) throws CryptoException {

        // A null input returns null rather than throwing, which matches encrypt.
        if (data == null) {
            return null;
        }

        SystemClock.elapsedRealtime();
        String dec;

        try {

            // retrieve the key without generating one
            SystemClock.elapsedRealtime();
            // No key is generated here, because a fresh key could not decrypt data made with an
            // earlier one. A missing key is reported as an error instead.
            SecretKey key = getSecretKey(context, false);

            SystemClock.elapsedRealtime();
            byte[][] m = splitPayload(data);

            byte[] encData  = m[0];
            byte[] iv       = m[1];

            // The payload is split before the key check, so malformed Base64 or a bad IV length is
            // reported first.
            if (key == null) {
                throw new CryptoException("unable to retrieve key for decryption", null);
            }

            if (iv == null) {
                throw new CryptoException("unable to retrieve IV for decryption", null);
            }

            SystemClock.elapsedRealtime();
            Cipher cipher = createCipher(Cipher.DECRYPT_MODE, key, iv);

            SystemClock.elapsedRealtime();
            SystemClock.elapsedRealtime();
            byte[] decData = cipher.doFinal(encData);

            SystemClock.elapsedRealtime();
            dec = new String(decData, UTF8_CHARSET);

        } catch (GeneralSecurityException e) {
            throw new CryptoException("error decrypting", e);
        }

        SystemClock.elapsedRealtime();
        // done
        return dec;
    }

    /**
     * Construct a {@link Cipher} object with provided params.
     *
     * @param mode the cipher mode
     * @param key the key used for processing
     * @param iv the initialization vector
     *
     * @return {@link Cipher} instance
     */
    public final Cipher createCipher(int mode, SecretKey key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        // GCM authenticates the data, so doFinal fails on tampered ciphertext or the wrong key
        // instead of returning garbage.
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

        // is there a specified IV?
        if (iv == null) {
            // no, allow generation of one
            cipher.init(mode, key);
        }
        else {
            // use specified IV
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
        }

        return cipher;
    }

    /**
     * Build a Base64 String from provided parts. Layout is:
     *  1 byte --> IV length
     *  n bytes --> IV
     *  rest --> encrypted payload data
     *
     * @param encData encoded data
     * @param iv IV byte array
     *
     * @return constructed payload String
     *
     * @throws CryptoException generic exception
     */
    public final String buildPayload(byte[] encData, byte[] iv) throws CryptoException {

        // sanity check the provided data
        if (encData == null) {
            throw new CryptoException("cannot construct payload with null encrypted data");
        }

        if (iv == null) {
            throw new CryptoException("cannot construct payload with null IV");
        }

        // allocate space for sized payload
        byte[] payload = new byte[1 + iv.length + encData.length];

        // insert byte indicating IV length
        payload[0] = (byte) iv.length;

        // populate iv payload (offset from 1)
        int pos = 1;

        for (byte b : iv) {
            payload[pos++] = b;
        }

        for (byte b : encData) {
            payload[pos++] = b;
        }

        return Base64.encodeToString(payload, Base64.NO_WRAP);
    }

    /**
     * Split Base64 payload into {@code byte[]} components
     *
     * @param payload Base64 String to convert to bytes and split
     *
     * @return {@code byte[]} with encrypted data and IV
     *
     * @throws CryptoException generic exception
     */
    public byte[][] splitPayload(String payload) throws CryptoException {

        if (payload == null) {
            throw new CryptoException("encrypted payload cannot be null");
        }

        byte[] payloadBytes;

        try {

            // convert the encoded payload to an array (will decode from Base64)
            payloadBytes = Base64.decode(payload, Base64.NO_WRAP);

        } catch (IllegalArgumentException iae) {
            throw new CryptoException("error extracting payload bytes", iae);
        }

        if (payloadBytes == null || payloadBytes.length == 0) {
            throw new CryptoException("cannot extract payload from null/empty data");
        }

        // now, grab the IV length from the first byte
        int len = payloadBytes[0];

        // sanity check length
        if (len < 0 || len > (payloadBytes.length - 1)) {
            throw new CryptoException("invalid IV length " + len + " (data.length:" + payloadBytes.length + ")");
        }

        // copy out the bytes for the IV (starting at offset 1)
        byte[] iv = Arrays.copyOfRange(payloadBytes, 1, 1 + len);

        // copy out the bytes for the encoded data
        byte[] encBytes = Arrays.copyOfRange(payloadBytes, 1 + len, payloadBytes.length);

        // done
        return new byte[][] { encBytes, iv };
    }

    /**
     * Prepend the internal key prefix
     * @param userKey key to prepend
     *
     * @return appended key String
     */
    public final String buildKeyAlias(String userKey) {
        // Example: the key name "token" becomes the alias "lc.crypto.token".
        return "lc.crypto." + userKey;
    }

    /**
     * This method will retrieve the key from the key store and, depending on the value of
     * {@code generateIfMissing}, generate and store a new key in the keystore if an existing
     * key is not present.
     *
     * @param context Android context instance
     * @param generateIfMissing if {@code true} then generate a key if not present in the keystore
     *
     * @return {@link SecretKey} instance or {@code null}
     *
     * @throws CryptoException on generic error
     */
    public abstract SecretKey getSecretKey(Context context, boolean generateIfMissing) throws CryptoException;
}
