package unnamed;

/**
 * Logging of the basic (feature) phone download parts; the shared app logger Log2 does the work.
 */
public abstract class BasicPhoneLogger extends Log2 {
}
