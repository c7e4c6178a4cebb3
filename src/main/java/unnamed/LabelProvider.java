/*
 * Abstract base whose subclasses supply a single label string through label().
 */
package unnamed;

public abstract class LabelProvider {
  public abstract String label();
}
