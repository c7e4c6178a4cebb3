/*
 * Reports two boolean states, enabled and active, for one checked flag.
 */
package unnamed;

public interface FlagChecker {
    boolean isEnabled();

    boolean isActive();
}
