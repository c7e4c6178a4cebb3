/*
 * Iterator subtype that also requires a nextByte method returning a primitive byte.
 */
package unnamed;

import java.util.Iterator;

public interface ByteIterator extends Iterator
{

    public abstract byte nextByte();
}
