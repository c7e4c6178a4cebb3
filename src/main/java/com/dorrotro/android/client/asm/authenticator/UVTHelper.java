/*
 * Builds and checks user verification tokens, all MAC'ed by the private mac helper with one
 * HMAC-SHA256 key store key that mac creates on first use. createUVT derives a per-AAID user ID,
 * writes the AAID, final challenge and user ID as 16-bit little-endian length-prefixed fields, and
 * appends the 32-byte tag. verifyUVT splits off the last 32 bytes, recomputes the tag and parses
 * the same layout back into a helper whose getUserID returns the decoded ID.
 */
package com.dorrotro.android.client.asm.authenticator;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.Outcome;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

/**
 * User verification token (UVT) of matchers that verify the user themselves (silent matcher): the
 * AAID, the final challenge and the user ID, MAC'ed (HMAC-SHA256) with a key store key that only
 * this app holds. The kernel accepts the token in place of running the matcher.
 */
public class UVTHelper {
    static final String UVT_KEY_ALIAS = "NNL_KS_UVT_KEY";

    private final String aaid;
    private final byte[] finalChallenge;
    /**
     * Set only by createUVT or verifyUVT, and null before either runs.
     */
    private byte[] userID;

    public UVTHelper(String aaid, byte[] finalChallenge) {
        this.aaid = aaid;
        this.finalChallenge = finalChallenge;
    }

    public byte[] getUserID() {
        return userID;
    }

    /** The token for the AAID and final challenge; the user ID is the device's one per AAID. */
    public byte[] createUVT() {
        try {
            byte[] aaidBytes = aaid.getBytes(Charsets.utf8Charset);
            byte[] fc = finalChallenge != null ? finalChallenge : new byte[0];
            // Hashing the MAC of the AAID gives the same ID on every call for one AAID while the
            // key exists, and the ID cannot be derived without the key.
            userID = MessageDigest.getInstance("SHA-256").digest(mac(aaidBytes));
            // Six bytes cover the three length prefixes. Example: a 9-byte AAID, a 32-byte
            // challenge and the 32-byte user ID give a 79-byte body, and with the 32-byte tag a
            // 111-byte token.
            ByteBuffer body = ByteBuffer.allocate(6 + aaidBytes.length + fc.length + userID.length).order(ByteOrder.LITTLE_ENDIAN);
            body.putShort((short) aaidBytes.length).put(aaidBytes);
            body.putShort((short) fc.length).put(fc);
            body.putShort((short) userID.length).put(userID);
            byte[] tag = mac(body.array());
            return ByteBuffer.allocate(body.capacity() + tag.length).put(body.array()).put(tag).array();
        } catch (GeneralSecurityException e) {
            throw new AsmException(Outcome.FAILURE, "UVT creation failed", e);
        }
    }

    /** Checks the token's MAC; throws ACCESS_DENIED for a token this app did not make. */
    public static UVTHelper verifyUVT(byte[] uvt) {
        try {
            // The HMAC-SHA256 tag takes the last 32 bytes, so anything shorter cannot hold it.
            if (uvt.length < 32)
                throw new AsmException(Outcome.ACCESS_DENIED, "Invalid UVT");
            byte[] body = Arrays.copyOf(uvt, uvt.length - 32);
            byte[] tag = Arrays.copyOfRange(uvt, uvt.length - 32, uvt.length);
            // The body is parsed only after the stored and recomputed tags match;
            // MessageDigest.isEqual compares them in constant time.
            if (!MessageDigest.isEqual(tag, mac(body)))
                throw new AsmException(Outcome.ACCESS_DENIED, "UVT verification failed");
            ByteBuffer buf = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            // Prefixes are read as signed shorts, so a length of 0x8000 or more turns negative and
            // lands in the NegativeArraySizeException handler. A prefix longer than the rest of
            // the body lands in the BufferUnderflowException handler.
            byte[] aaid = new byte[buf.getShort()];
            buf.get(aaid);
            byte[] fc = new byte[buf.getShort()];
            buf.get(fc);
            UVTHelper helper = new UVTHelper(new String(aaid, Charsets.utf8Charset), fc);
            helper.userID = new byte[buf.getShort()];
            buf.get(helper.userID);
            return helper;
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            throw new AsmException(Outcome.ACCESS_DENIED, "Invalid UVT");
        } catch (GeneralSecurityException e) {
            throw new AsmException(Outcome.FAILURE, "UVT verification failed", e);
        }
    }

    private static byte[] mac(byte[] data) throws GeneralSecurityException {
        KeyStore ks = CryptoProviderHelper.getKeyStoreInstance();
        try {
            ks.load(null);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
        // The first call, from either createUVT or verifyUVT, generates the key; later calls reuse
        // it, so earlier tokens keep verifying while the alias exists.
        if (!ks.containsAlias(UVT_KEY_ALIAS)) {
            KeyGenerator generator = CryptoProviderHelper.getKeyGeneratorInstance(KeyProperties.KEY_ALGORITHM_HMAC_SHA256);
            generator.init(new KeyGenParameterSpec.Builder(UVT_KEY_ALIAS, KeyProperties.PURPOSE_SIGN).build());
            generator.generateKey();
        }
        Mac mac = CryptoProviderHelper.getMacInstance(CryptoProviderHelper.ALG_HMAC_SHA_256);
        mac.init((SecretKey) ks.getKey(UVT_KEY_ALIAS, null));
        return mac.doFinal(data);
    }
}
