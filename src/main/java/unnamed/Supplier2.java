/*
 * A no-argument source of an untyped value, read through get().
 */
package unnamed;

public interface Supplier2 {
    Object get();
}
