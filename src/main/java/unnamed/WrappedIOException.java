/*
 * Carries an IOException through code that allows only unchecked exceptions. Later failures are
 * attached to the first one as suppressed exceptions, and the most recent is also kept separately.
 */
package unnamed;

import java.io.IOException;

public final class WrappedIOException extends RuntimeException {
    public IOException cause;
    public IOException lastCause;

    public WrappedIOException(IOException ioException) {
        super(ioException);
        this.cause = ioException;
        this.lastCause = ioException;
    }

    /**
     * The new exception is added to the first cause's suppressed list, and it becomes what
     * getLastCause returns; the wrapped cause stays the first one.
     */
    public void addLastCause(IOException iOException) {
        Throwables.addSuppressed(this.cause, iOException);
        this.lastCause = iOException;
    }

    public IOException getLastCause() {
        return this.lastCause;
    }

    public IOException getWrappedCause() {
        return this.cause;
    }
}
