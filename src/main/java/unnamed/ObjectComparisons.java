/*
 * Null-tolerant equality: two nulls are equal, and one null never equals a non-null value.
 */
package unnamed;

public abstract class ObjectComparisons extends ObjectHelpers {
    public static boolean equalsNullSafe(Object a, Object b) {
        boolean result;
        // Identical references, including both null, return true without calling equals.
        if (a == b) {
            result = true;
        } else if (a != null) {
            result = a.equals(b);
        } else {
            result = false;
        }

        return result;
    }
}
