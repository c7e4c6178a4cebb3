/*
 * Exposes three static availability checks that each call get() on the shared INSTANCE, which
 * forwards to an AvailabilitySupplier wrapped by ValueSuppliers. INSTANCE is not final, so
 * reassigning it redirects all three checks.
 */
package unnamed;

public final class FeatureFlags3 implements ValueSupplier<Availability> {

    public static FeatureFlags3 INSTANCE = new FeatureFlags3();

    public static boolean isFirstEnabled() {
        return INSTANCE.get().canStart();
    }

    public static boolean isSecondEnabled() {
        return INSTANCE.get().isReady();
    }

    public static boolean isThirdEnabled() {
        return INSTANCE.get().isActive();
    }

    public final ValueSupplier<Availability> delegate = ValueSuppliers.wrap(new AvailabilitySupplier());

    @Override
    public final Availability get() {
        return delegate.get();
    }
}
