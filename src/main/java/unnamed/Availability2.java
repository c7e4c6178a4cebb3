/*
 * Three independent yes-or-no queries: enabled, supported and currently active.
 */
package unnamed;

public interface Availability2 {
  boolean isEnabled();

  boolean isSupported();

  boolean isActive();
}
