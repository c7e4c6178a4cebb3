/*
 * Enumerates four check levels, from all checks down to none.
 */
package unnamed;

public enum CheckLevel {
    ALL_CHECKS,
    SKIP_COMPLIANCE_CHECK,
    SKIP_SECURITY_CHECK,
    NO_CHECKS

}
