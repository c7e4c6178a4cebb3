package unnamed;

/**
 * Logging of the carrier default-profile part; the shared app logger Log2 does the work.
 */
public abstract class CarrierLog extends Log2 {
    public static void debugWithTag(String tag, String message) {
        debug(tag, message);
    }
}
