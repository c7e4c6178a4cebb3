/*
 * A ProviderFactory that supports no type. Because supports always returns false, create throws if
 * it is called anyway.
 */
package unnamed;

public final class NullProviderFactory implements ProviderFactory {
    @Override // unnamed.ProviderFactory
    public final Provider create(Class type) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override // unnamed.ProviderFactory
    public final boolean supports(Class type) {
        return false;
    }
}
