/*
 * Exposes four boolean flags through the shared INSTANCE. Each static check calls get(), which
 * reads from a Suppliers.memoize wrapper around an ExperimentFlagsProvider, casts the result to
 * StatusChecks and calls a single method on it.
 */
package unnamed;

/**
 * Holder class for APIs for boolean flags
 */
public final class ExperimentFlagsHolder implements Supplier {
    public static ExperimentFlagsHolder INSTANCE = new ExperimentFlagsHolder();
    public final Supplier delegate;
    public ExperimentFlagsHolder() {
        delegate = Suppliers.memoize(new ExperimentFlagsProvider());
    }

    public static boolean isFlagOne() {
        return ((StatusChecks) INSTANCE.get()).isReady();
    }

    public static boolean isFlagTwo() {
        return ((StatusChecks) INSTANCE.get()).isActive();
    }

    public static boolean isFlagThree() {
        return ((StatusChecks) INSTANCE.get()).isConnected();
    }

    public static boolean isFlagFour() {
        return ((StatusChecks) INSTANCE.get()).isSecure();
    }

    @Override
    public final Object get() {
        // The provider must yield StatusChecks, or every static check throws ClassCastException.
        return (StatusChecks) delegate.get();
    }
}
