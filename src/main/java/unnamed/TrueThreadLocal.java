/*
 * A per-thread Boolean flag whose value starts as TRUE in every thread.
 */
package unnamed;

public final class TrueThreadLocal extends ThreadLocal<Boolean> {
    @Override
    public final Boolean initialValue() {
        return Boolean.TRUE;
    }
}
