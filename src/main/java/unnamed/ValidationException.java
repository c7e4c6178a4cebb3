/*
 * An ExceptionBase subclass whose only constructor passes a message upward.
 */
package unnamed;

public final class ValidationException extends ExceptionBase {

    public ValidationException(String message) {
        super(message);
    }
}
