package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Class responsible for generating AES keys and storing
 * them inside AndroidKeystore storage.
 */
public class KeystoreAesKeyManager extends KeyStoreCipher {

    /**
     * Constructor
     *
     * @param keyAlias will be used as an alias
     * @throws CryptoException
     */
    public KeystoreAesKeyManager(String keyAlias) throws CryptoException
    {
        super(keyAlias);
    }


    /** Generates key */
    @Override
    public void generateKey(final Context context) throws CryptoException {
        try {
            // An existing key under this alias is always replaced. Data encrypted with the old key
            // can no longer be decrypted.
            if(keyStore.containsAlias(keyAlias))
                keyStore.deleteEntry(keyAlias);

            // The key is limited to AES/GCM without padding, for encrypt and decrypt only.
            // Keystore rejects ciphers using another mode or padding with it.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build();

            // Using the keystore's own provider makes the key get created and stored under
            // keyAlias. The raw key material is not returned to this code.
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, keyStore.getProvider());
            generator.init(spec);
            generator.generateKey();

        }catch (KeyStoreException
                | InvalidAlgorithmParameterException
                | NoSuchAlgorithmException
                | ProviderException nsae)
        {
            throw new CryptoException("error generating key", nsae);
        }
    }


    /**
     * Returns the given {@link SecretKey}.
     * @param context
     * @param conditionallyGenerate - will generate a new key if one would not found
     * @return instance of SecretKey, or NULL in case if conditionallyGenerate is false and
     * there is not an existing one available yet.
     * @throws CryptoException
     */
    @Override
    public SecretKey getSecretKey(final Context context, boolean conditionallyGenerate) throws CryptoException
    {
        try {
            // When conditionallyGenerate is false, a missing alias yields null and no key is
            // created.
            if(!keyStore.containsAlias(keyAlias) && conditionallyGenerate)
                generateKey(context);

            // The alias is checked again because generateKey may have just created it.
            if(keyStore.containsAlias(keyAlias))
                return (SecretKey) keyStore.getKey(keyAlias, null);
            else
                return null;

        }catch (KeyStoreException
                | NoSuchAlgorithmException
                | UnrecoverableKeyException nsae)
        {
            throw new CryptoException("error reading key", nsae);
        }
    }
}
