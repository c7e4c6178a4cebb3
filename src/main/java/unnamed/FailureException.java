/*
 * Unchecked exception that carries either a message or a wrapped cause.
 */
package unnamed;

public final class FailureException extends RuntimeException {

  public FailureException(String message) {
    super(message);
  }

  public FailureException(Throwable e) {
    super(e);
  }
}
