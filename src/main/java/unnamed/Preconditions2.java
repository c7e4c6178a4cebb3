/*
 * Static checks that throw IllegalArgumentException, NullPointerException or IllegalStateException
 * when a condition fails, and otherwise return nothing or the checked object unchanged.
 */
package unnamed;

public abstract class Preconditions2 {
    public static void checkArgument(boolean expression, String msg) {
        if (!expression) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Same as checkNotNull, but the exception carries no message.
     */
    public static Object requireNonNull(Object obj) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException();
    }

    public static Object checkNotNull(Object obj, String msg) {
        if (obj != null) {
            return obj;
        }
        throw new NullPointerException(msg);
    }

    public static void checkState(boolean expression, String msg) {
        if (!expression) {
            throw new IllegalStateException(msg);
        }
    }
}
