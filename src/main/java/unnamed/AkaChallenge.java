/*
 * Parses a USIM authentication answer whose first byte is a tag and whose remaining bytes are
 * length-prefixed fields. Depending on the tag it fills RES, CK and IK, or AUTS. A truncated
 * answer leaves every field null, so the is methods report it invalid.
 */
package unnamed;

/**
 * The USIM's answer to an AKA challenge (3GPP TS 31.102 AUTHENTICATE, EAP-AKA context): tag 0xDB
 * with RES, CK and IK on success, tag 0xDC with AUTS on a synchronisation failure.
 */
public class AkaChallenge {
    public static final int TAG_SUCCESS = 0xDB;
    public static final int TAG_SYNC_FAILURE = 0xDC;

    public final int tag;
    public byte[] res;
    public byte[] ck;
    public byte[] ik;
    public byte[] auts;

    public AkaChallenge(byte[] answer) {
        int pos = 1;
        // A null or empty answer gets tag -1, which matches neither branch and stays invalid.
        tag = answer == null || answer.length == 0 ? -1 : answer[0] & 0xff;
        try {
            if (tag == TAG_SUCCESS) {
                res = field(answer, pos);
                pos += 1 + res.length;
                ck = field(answer, pos);
                pos += 1 + ck.length;
                ik = field(answer, pos);
            } else if (tag == TAG_SYNC_FAILURE) {
                auts = field(answer, pos);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            res = ck = ik = auts = null;
        }
    }

    private static byte[] field(byte[] data, int pos) {
        // Example: at pos 1, a length byte of 4 needs bytes 2 to 5, so data must be at least 6
        // long; a shorter array throws, as does a pos past the end.
        int length = data[pos] & 0xff;
        if (pos + 1 + length > data.length) {
            throw new ArrayIndexOutOfBoundsException(pos + 1 + length);
        }
        byte[] value = new byte[length];
        System.arraycopy(data, pos + 1, value, 0, length);
        return value;
    }

    public boolean isValid() {
        return isSuccess() || isSyncFailure();
    }

    public boolean isSuccess() {
        return tag == TAG_SUCCESS && res != null && ck != null && ik != null;
    }

    public boolean isSyncFailure() {
        return tag == TAG_SYNC_FAILURE && auts != null;
    }

    public byte[] getRes() {
        return res;
    }

    public byte[] getCk() {
        return ck;
    }

    public byte[] getIk() {
        return ik;
    }

    public byte[] getAuts() {
        return auts;
    }
}
