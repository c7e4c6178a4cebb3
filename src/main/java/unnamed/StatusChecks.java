/*
 * Declares four independent boolean status queries for implementers to answer.
 */
package unnamed;

public interface StatusChecks {

  public boolean isReady();

  public boolean isActive();

  public boolean isConnected();

  public boolean isSecure();
}
