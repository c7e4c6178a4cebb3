/*
 * Bounds an int to an inclusive range.
 */
package unnamed;

public abstract class ClampUtil extends IntsBase {
    public static int clamp(final int value, final int n1, final int n2) {
        ArgumentChecks.checkArgument(n1 <= n2, "min (%s) must be less than or equal to max (%s)",n1, n2);
       // Example: clamp(15, 0, 10) gives 10, and clamp(-3, 0, 10) gives 0.
       return Math.min(n2, Math.max(n1, value));
    }
}
