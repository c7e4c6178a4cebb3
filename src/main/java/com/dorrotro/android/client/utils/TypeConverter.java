/*
 * Turns bytes into hex for logs: null gives "", and each byte gives two uppercase digits, e.g.
 * {0x0A, -1} gives "0AFF".
 */
package com.dorrotro.android.client.utils;

/** Byte / text conversions for logs. */
public class TypeConverter {
    public static String byteArrayToHexString(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) out.append(String.format("%02X", b));
        return out.toString();
    }
}
