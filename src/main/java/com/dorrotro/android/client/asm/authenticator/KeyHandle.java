package com.dorrotro.android.client.asm.authenticator;

import com.dorrotro.android.client.asm.api.AsmException;
import com.dorrotro.android.client.utils.Outcome;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The content of a UAF key handle of the KS kernels: KHAccessToken, the UAuth key's name
 * (zero-terminated), a flag, the username and the user ID, each length-prefixed (little-endian
 * 16 bits). The kernel wraps the encoded form before it leaves the authenticator.
 */
public class KeyHandle {
    public final byte[] mKHAccessToken;
    /** Key store alias of the UAuth private key (without the terminating zero). */
    public final byte[] mUAuthPriv;
    public final boolean mFlag;
    public final byte[] mUsername;
    public final byte[] mUserID;

    public KeyHandle(byte[] khAccessToken, byte[] uauthPriv, boolean flag, byte[] username, byte[] userID, Object reserved) {
        mKHAccessToken = khAccessToken != null ? khAccessToken : new byte[0];
        int n = 0;
        while (n < uauthPriv.length && uauthPriv[n] != 0) n++;
        mUAuthPriv = java.util.Arrays.copyOf(uauthPriv, n);
        mFlag = flag;
        mUsername = username != null ? username : new byte[0];
        mUserID = userID != null ? userID : new byte[0];
    }

    public byte[] encodeKeyHandle() {
        ByteBuffer buf = ByteBuffer.allocate(9 + mKHAccessToken.length + mUAuthPriv.length + 1 + mUsername.length + mUserID.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        put(buf, mKHAccessToken);
        buf.putShort((short) (mUAuthPriv.length + 1)).put(mUAuthPriv).put((byte) 0);
        buf.put((byte) (mFlag ? 1 : 0));
        put(buf, mUsername);
        put(buf, mUserID);
        return buf.array();
    }

    public static KeyHandle decodeKeyHandle(byte[] data) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            byte[] token = get(buf);
            byte[] priv = get(buf);
            boolean flag = buf.get() != 0;
            byte[] username = get(buf);
            byte[] userID = get(buf);
            return new KeyHandle(token, priv, flag, username, userID, null);
        } catch (BufferUnderflowException | NegativeArraySizeException e) {
            throw new AsmException(Outcome.INVALID_KEY_HANDLE, "Malformed key handle");
        }
    }

    private static void put(ByteBuffer buf, byte[] b) {
        buf.putShort((short) b.length).put(b);
    }

    private static byte[] get(ByteBuffer buf) {
        byte[] b = new byte[buf.getShort() & 0xFFFF];
        buf.get(b);
        return b;
    }
}
