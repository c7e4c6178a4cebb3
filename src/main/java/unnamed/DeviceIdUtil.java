package unnamed;

import java.security.MessageDigest;

/**
 * Hashing of device identifiers before they leave the device (MMG registration): lower-case hex
 * of a SHA-256 digest.
 */
public final class DeviceIdUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DeviceIdUtil() {
    }

    /** The bytes as lower-case hex digits, two per byte. */
    public static char[] encodeBytes(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = HEX[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[data[i] & 0x0f];
        }
        return out;
    }

    /** SHA-256 of the identifier, in hex. */
    public static String hash(String deviceId) {
        try {
            return new String(encodeBytes(MessageDigest.getInstance("SHA-256").digest(deviceId.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
