/*
 * Builds a lookup from each ConsentStatus ordinal to a fixed case number (POLICY 1, GRANTED 2,
 * DENIED 3, UNINITIALIZED 4), so a switch can branch on these numbers instead of on the constants
 * themselves.
 */
package unnamed;

public abstract class EnumSwitchMap {
    /**
     * Sized to the enum's current constant count; any ordinal that is never assigned below keeps
     * the default 0.
     */
    public static final int[] $SwitchMap$unnamed$ConsentStatus = new int[ConsentStatus.values().length];

    static {
        // Each assignment has its own catch, so a missing constant skips only its own entry and
        // does not abort static initialization.
        try {
            $SwitchMap$unnamed$ConsentStatus[ConsentStatus.POLICY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ConsentStatus[ConsentStatus.GRANTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ConsentStatus[ConsentStatus.DENIED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$unnamed$ConsentStatus[ConsentStatus.UNINITIALIZED.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
