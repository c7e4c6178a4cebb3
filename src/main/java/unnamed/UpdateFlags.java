package unnamed;

/**
 * Build flags of the self-update part.
 */
public abstract class UpdateFlags {
    /** Downloaded APKs are deleted once an update run succeeds. */
    public static boolean deleteApksAfterUpdate = true;
    /** The schedule check runs at every boot or phone-state change, not once a day. */
    public static boolean forceScheduleCheck = false;
    /** Only this app's own APK is updated; other apps in the profile are skipped. */
    public static boolean restrictToSelf = false;
}
