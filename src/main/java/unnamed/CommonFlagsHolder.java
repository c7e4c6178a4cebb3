/*
 * Exposes two boolean flags through the shared INSTANCE. Each static check calls get(), which
 * reads from a Suppliers.memoize wrapper around a CommonFlagsProvider, casts the result to
 * FlagChecker and asks it one question.
 */
package unnamed;

/**
 * Holder class for APIs for boolean flags
 */
public final class CommonFlagsHolder implements Supplier {
    public static CommonFlagsHolder INSTANCE = new CommonFlagsHolder();
    public final Supplier delegate;
    
    public CommonFlagsHolder() {
        delegate = Suppliers.memoize(new CommonFlagsProvider());
    }

    public static boolean isCommonFlagOne() {
        return ((FlagChecker) INSTANCE.get()).isEnabled();
    }

    public static boolean isCommonFlagTwo() {
        return ((FlagChecker) INSTANCE.get()).isActive();
    }

    @Override
    public final Object get() {
        // The cast means the provider must yield a FlagChecker, or the static checks throw
        // ClassCastException.
        return (FlagChecker) delegate.get();
    }
}
