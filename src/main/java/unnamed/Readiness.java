/*
 * Single query reporting whether the implementing object is currently available.
 */
package unnamed;

public interface Readiness {
  boolean isAvailable();
}
