package unnamed;

/**
 * Utility API to get the caller of an API.
 */
public final class CallerLocator {
    public final StackTraceElement getCallerLocation() {
        // The new Exception captures the current stack. The class's simple name picks which frame
        // is returned.
        return StackTraceUtils.getCallerElement(new Exception(), ServiceCallerClass.class.getSimpleName());
    }
}
