/*
 * Each create() call returns a new ServiceHandle named "IntegrityService".
 */
package unnamed;

/**
 * Factory for the IntegrityService.
 */
public final class IntegrityServiceFactory implements Factory {

  @Override
  public final Object create() {
    return new ServiceHandle("IntegrityService");
  }
}
