package unnamed;

import java.util.RandomAccess;

/**
 * An extension of AbstractProtoList that also implements RandomAccess
 */
public abstract class AbstractRandomAccessList extends AbstractProtoList implements ProtoList, ListMarker, RandomAccess {
    protected AbstractRandomAccessList() {
        // Every subclass builds the base with false, which it cannot change.
        super(false);
    }
}
