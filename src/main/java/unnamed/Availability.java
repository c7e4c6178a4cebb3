/*
 * Declares a single yes-or-no availability query for implementers.
 */
package unnamed;

public interface Availability {

  public boolean isAvailable();
}
