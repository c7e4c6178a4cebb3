/*
 * Static checks that compare and validate phone numbers, IMEIs, IMSIs, ICCIDs and EIDs. The
 * compare methods return a three-way MatchResult, treating two nulls as equivalent and a single
 * null as a mismatch. The validators test digit patterns, plus a Luhn check for 15-digit IMEIs.
 */
package unnamed;

public abstract class IdentifierMatcher {
    /**
     * Comparison result against two identifiers.
     */
    public enum MatchResult {
        EXACT, EQUIVALENT, MISMATCH;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static MatchResult[] all() {
            return new MatchResult[]{EXACT, EQUIVALENT, MISMATCH};
        }
    }

    public static MatchResult comparePhone(String first, String second) {
        if (first == null && second == null) {
            return MatchResult.EQUIVALENT;
        } else if (first == null || second == null) {
            return MatchResult.MISMATCH;
        } else if (first.equals(second)) {
            return MatchResult.EXACT;
        } else if (first.length() < 10 || second.length() < 10) {
            return MatchResult.MISMATCH;
        } else {
            return first.substring(first.length() - 10).equals(second.substring(second.length() - 10))
                    ? MatchResult.EQUIVALENT : MatchResult.MISMATCH;
        }
    }

    public static boolean isValidPhoneNumber(String value) {
        if (value == null) {
            return false;
        } else {
            // Accepts exactly ten digits, optionally preceded by "1" or "+1".
            return value.matches("^(\\+?1)?\\d{10}$");
        }
    }

    public static MatchResult compareImei(String first, String second) {
        if (first == null && second == null) {
            return MatchResult.EQUIVALENT;
        } else if (first == null || second == null) {
            return MatchResult.MISMATCH;
        } else if (first.length() == second.length()) {
            return first.equals(second) ? MatchResult.EXACT : MatchResult.MISMATCH;
        } else if (first.length() < 14 || second.length() < 14) {
            return MatchResult.MISMATCH;
        } else {
            return first.substring(0, 14).equals(second.substring(0, 14)) ? MatchResult.EQUIVALENT : MatchResult.MISMATCH;
        }
    }

    public static boolean isValidImei(String value) {
        if (value == null) {
            return false;
        } else if (!value.matches("^\\d{14,16}$")) {
            return false;
        } else {
            // Only 15-digit values get the Luhn check; 14 and 16 digits pass on the pattern alone.
            return value.length() != 15 || IdentifierMatcher.isLuhnValid(value);
        }
    }

    public static boolean isLuhnValid(String value) {
        if (value == null) {
            throw new IllegalArgumentException("numericStr cannot be null");
        } else if (!value.matches("^\\d*$")) {
            throw new IllegalArgumentException("invalid numericStr \'" + value + "\'. must be numeric string");
        } else {
            int length = value.length();
            boolean valid = true;
            int sum = 0;
            int doubleDigit = 0;
            // Walks from the rightmost digit and doubles every second one. digit / 10 + digit % 10
            // adds the digits of a doubled value, so 7 becomes 14 and adds 5.
            for (int i = length - 1; i >= 0; --i, doubleDigit ^= 1) {
                int digit = Character.getNumericValue(value.charAt(i));
                if (doubleDigit != 0) {
                    digit *= 2;
                }
                sum += digit / 10 + digit % 10;
            }
            // An empty string leaves sum at 0 and so passes.
            if (sum % 10 != 0) {
                valid = false;
            }
            return valid;
        }
    }

    /** An IMSI: 14 or 15 digits. */
    public static boolean isValidImsi(String value) {
        return value != null && value.matches("^\\d{14,15}$");
    }

    /** An ICCID: 18 to 20 digits. */
    public static boolean isValidIccid(String value) {
        return value != null && value.matches("^\\d{18,20}$");
    }

    /** An eUICC id (EID): 32 digits. */
    public static boolean isValidEid(String value) {
        return value != null && value.matches("^\\d{32}$");
    }
}
