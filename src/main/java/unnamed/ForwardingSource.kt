/*
 * Wraps another Source2 and passes timeout, read and close straight to it, so a subclass overrides
 * only the calls it changes.
 */
package unnamed

import java.io.IOException

/** A [Source2] which forwards calls to another source.  */
abstract class ForwardingSource(val delegate: Source2) : Source2 {

    override fun timeout(): Timeout {
        return delegate.timeout()
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        return delegate.read(sink, byteCount)
    }

    @Throws(IOException::class)
    override fun close() {
        delegate.close()
    }

    /**
     * Shows the subclass's simple name around the delegate's own text.
     */
    override fun toString(): String {
        return javaClass.getSimpleName() + "(" + delegate + ")"
    }
}
