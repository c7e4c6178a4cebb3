package unnamed;

/**
 * Unchecked, so callers may throw it without declaring it. The message and cause go straight to
 * RuntimeException.
 */
public class AppException extends RuntimeException {

    /**
     * Creates a new {@link AppException}.
     *
     * @param message Error message.
     * @param cause   Root cause of the exception.
     */
    public AppException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
