/*
 * Runs an EAP-AKA challenge on the USIM. RAND and AUTN are packed into one length-prefixed buffer
 * and Base64-encoded for TelephonyManager.getIccAuthentication, and the SIM's Base64 answer is
 * decoded into an AkaChallenge.
 */
package unnamed;

import android.telephony.TelephonyManager;
import android.util.Base64;

/** Hands an AKA challenge (RAND, AUTN) to the USIM through TelephonyManager and reads its answer. */
public abstract class ChallengeResolver {

    /** The SIM's answer, null when the SIM gives none. */
    public static AkaChallenge getChallenge(TelephonyManager tm, byte[] rand, byte[] autn) throws EapAkaException {
        if (tm == null || rand == null || autn == null) {
            throw new EapAkaException("missing challenge data", null);
        }
        // The layout is [length of RAND][RAND][length of AUTN][AUTN]; with a 16-byte RAND and a
        // 16-byte AUTN the buffer is 34 bytes, with AUTN's length at index 17 and AUTN from index
        // 18.
        byte[] data = new byte[rand.length + autn.length + 2];
        data[0] = (byte) rand.length;
        System.arraycopy(rand, 0, data, 1, rand.length);
        data[rand.length + 1] = (byte) autn.length;
        System.arraycopy(autn, 0, data, rand.length + 2, autn.length);
        String answer;
        try {
            answer = tm.getIccAuthentication(TelephonyManager.APPTYPE_USIM, TelephonyManager.AUTHTYPE_EAP_AKA,
                    Base64.encodeToString(data, Base64.NO_WRAP));
        } catch (SecurityException e) {
            // A SecurityException means the app lacks the privilege for SIM authentication, so it
            // is rethrown as the checked EapAkaException.
            throw new EapAkaException("no privilege for SIM authentication", e);
        }
        if (answer == null) {
            return null;
        }
        try {
            return new AkaChallenge(Base64.decode(answer, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            throw new EapAkaException("undecodable SIM answer", e);
        }
    }
}
