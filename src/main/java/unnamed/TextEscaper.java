/*
 * Turns a byte string into printable text. Quote, apostrophe and backslash get a backslash, common
 * control bytes use letter escapes, and other bytes outside 32 to 126 become three-digit octal
 * escapes.
 */
package unnamed;

public abstract class TextEscaper {
    public static String escape(ByteStrings byteStrings) {
        ByteStringSequence byteStringSequence = new ByteStringSequence(byteStrings);
        // Sized to the byte count, which is the shortest possible output. Every escape makes the
        // text longer.
        StringBuilder stringBuilder = new StringBuilder(byteStringSequence.size());
        for (int i = 0; i < byteStringSequence.size(); i++) {
            int byteAt = byteStringSequence.byteAt(i);
            if (byteAt == 34) {
                stringBuilder.append("\\\"");
            } else if (byteAt == 39) {
                stringBuilder.append("\\'");
            } else if (byteAt != 92) {
                switch (byteAt) {
                    case 7:
                        stringBuilder.append("\\a");
                        break;
                    case 8:
                        stringBuilder.append("\\b");
                        break;
                    case 9:
                        stringBuilder.append("\\t");
                        break;
                    case 10:
                        stringBuilder.append("\\n");
                        break;
                    case 11:
                        stringBuilder.append("\\v");
                        break;
                    case 12:
                        stringBuilder.append("\\f");
                        break;
                    case 13:
                        stringBuilder.append("\\r");
                        break;
                    default:
                        // non-printable bytes become three-digit octal escapes
                        if (byteAt < 32 || byteAt > 126) {
                            stringBuilder.append('\\');
                            // Each digit is a three-bit group plus 48, the code of '0'. Byte 200
                            // splits into 3, 1 and 0 and prints as \310; byte 0 prints as \000.
                            stringBuilder.append((char) (((byteAt >>> 6) & 3) + 48));
                            stringBuilder.append((char) (((byteAt >>> 3) & 7) + 48));
                            byteAt = (byteAt & 7) + 48;
                        }
                        // Printable bytes arrive here unchanged, while escaped ones arrive as
                        // their last octal digit.
                        stringBuilder.append((char) byteAt);
                        break;
                }
            } else {
                stringBuilder.append("\\\\");
            }
        }
        return stringBuilder.toString();
    }
}
