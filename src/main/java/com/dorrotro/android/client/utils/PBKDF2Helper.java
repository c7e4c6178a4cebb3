/*
 * Derives keys with PBKDF2 over an HMAC and builds a challenge string from the result.
 * generateChallenge hashes the password halves and a decoded nonce into a salt, then keys an HMAC
 * with the decimal form of a number through getHmacSHA256. It runs pbkdf2 with that Mac and
 * returns the derived bytes as URL-safe Base64. pbkdf2 uses the Mac it is given as the PRF, so
 * that Mac must already be initialised with the password key.
 */
package com.dorrotro.android.client.utils;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEKeySpec;

/**
 * Implementation of PBKDF2: pbkdf2 method that does necessary computation and generateChallenge method.
 */
public class PBKDF2Helper {
    public static byte[] pbkdf2(Mac mac, byte[] salt, int iterationCount, int keyLength) throws ShortBufferException {
        int hLen = mac.getMacLength();
        // l is the number of hLen-sized blocks needed, rounded up, and r is the number of bytes
        // used from the last block. With a 32-byte MAC, keyLength 40 gives l = 2 and r = 8, and
        // keyLength 32 gives l = 1 and r = 32. keyLength 0 gives l = 0 and an empty result.
        int l = (keyLength + hLen - 1) / hLen;
        int r = keyLength - (l - 1) * hLen;

        byte[] derivedKey = new byte[keyLength];
        byte[] key = new byte[hLen];
        byte[] u1 = new byte[hLen];
        byte[] t = new byte[4];
        for (int i = 1; i <= l; i++) {
            // Each block starts from the salt followed by the block index. doFinal resets the Mac,
            // so every update sequence begins fresh.
            mac.update(salt);

            // t holds the block index as 4 big-endian bytes
            t[3] = (byte)i;
            t[2] = (byte) ((i >> 8) & 0xFF);
            t[1] = (byte) ((i >> 16) & 0xFF);
            t[0] = (byte) ((i >> 24) & 0xFF);
            mac.update(t);

            // u1 first holds U1 and is then overwritten by each later U. key starts as U1 and
            // accumulates the XOR of all of them.
            mac.doFinal(u1, 0);
            System.arraycopy(u1, 0, key, 0, hLen);

            // With iterationCount 1 this loop is skipped, and the block is U1 alone.
            for (int u = 2; u <= iterationCount; u++) {
                mac.update(u1);
                mac.doFinal(u1, 0);
                for (int k = 0; k < hLen; k++) {
                    key[k] ^= u1[k];
                }
            }
            int derivedLen = (i - 1) * hLen;
            // Only the last block is cut to r bytes.
            if (i == l) {
                System.arraycopy(key, 0, derivedKey, derivedLen, r);
            } else {
                System.arraycopy(key, 0, derivedKey, derivedLen, hLen);
            }
        }

        return derivedKey;
    }

    public static Mac getHmacSHA256(PBEKeySpec pbeKeySpec, String provider) throws InvalidKeyException, NoSuchAlgorithmException {
        // The string argument is used as the Mac algorithm name.
        Mac mac = Mac.getInstance(provider);
        char[] chars = pbeKeySpec.getPassword();
        // The password characters are encoded as UTF-8 and copied up to the buffer's limit. Only
        // the encoded bytes form the key, not any spare capacity.
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        final byte[] bbb = new byte[bb.limit()];
        bb.get(bbb, 0, bbb.length);
        final Mac macTmp = mac;

        // Minimal RAW SecretKey over the password bytes, which reports the Mac's own algorithm.
        SecretKey key = new SecretKey() {
            private final Mac mac = macTmp;
            private final byte[] keyBytes = bbb;

            @Override
            public byte[] getEncoded() {
                return this.keyBytes;
            }

            @Override
            public String getFormat() {
                return "RAW";
            }

            @Override
            public String getAlgorithm() {
                return this.mac.getAlgorithm();
            }

            @Override
            public int hashCode() {
                // Combines the key bytes with the lower-cased algorithm name, in line with equals,
                // which compares algorithms ignoring case.
                return Arrays.hashCode(this.keyBytes) * 41 + this.mac.getAlgorithm().toLowerCase(Locale.ENGLISH).hashCode();
            }

            @Override
            public boolean equals(Object obj) {
                if (this == obj) {
                    return true;
                } else if (this.getClass() != obj.getClass()) {
                    return false;
                } else {
                    SecretKey other = (SecretKey)obj;
                    if (this.mac.getAlgorithm().equalsIgnoreCase(other.getAlgorithm())) {
                        return Arrays.equals(this.keyBytes, other.getEncoded());
                    } else {
                        return false;
                    }
                }
            }

        };

        mac.init(key);

        return mac;
    }

    @SuppressWarnings("unused")
    public static String generateChallenge(long input, final String passwdLeft, final String passwdRight, String inputs, int iterationCount, int keyLength) {
        // The password string's bytes, in the platform default charset, followed by the decoded
        // nonce form the input hashed into the salt.
        String passwd = passwdLeft + passwdRight;
        // inputs must be URL-safe Base64 without padding.
        byte[] nonce = Base64.decode(inputs, Base64.NO_PADDING | Base64.URL_SAFE);
        final byte[] tail = new byte[passwd.getBytes().length + nonce.length];
        System.arraycopy(passwd.getBytes(), 0, tail, 0, passwd.getBytes().length);
        System.arraycopy(nonce, 0, tail, passwd.getBytes().length, nonce.length);

        String macAlgorithm = "HmacSHA256";
        try {
            byte[] salt = CryptoProviderHelper.getMessageDigestInstance("SHA-256").digest(tail);
            // The PBKDF2 password is the decimal text of input, so input 42 gives the characters
            // '4' and '2'.
            PBEKeySpec pbeKeySpec = new PBEKeySpec(String.valueOf(input).toCharArray(), salt, iterationCount, keyLength);
            Mac mac = getHmacSHA256(pbeKeySpec, macAlgorithm);

            // keyLength is given in bits and divided by 8 for pbkdf2. So 256 yields 32 bytes,
            // which is one block of HMAC-SHA256.
            byte[] ret = pbkdf2(mac, pbeKeySpec.getSalt(), pbeKeySpec.getIterationCount(), pbeKeySpec.getKeyLength() / 8);
            return Base64.encodeToString(ret, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException | ShortBufferException | InvalidKeyException | NoSuchProviderException e) {
            // Checked crypto failures are rethrown unchecked as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }
}
