package unnamed;

/**
 * Build flags that turn on the library loggers at start; this is a pre-production build.
 */
public abstract class LoggingFlags {
    public static Boolean logging = true;
    public static Boolean customLogging = false;
}
