package unnamed;

/**
 * Supplies a value.
 */
public interface ValueSupplier {

  /**
   * The value.
   */
  Object get();
}
