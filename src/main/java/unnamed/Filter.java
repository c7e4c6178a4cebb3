/*
 * Single-method predicate deciding whether one int value is accepted.
 */
package unnamed;

public interface Filter {

  boolean accept(int data);
}
