/*
 * Iterates a HybridMap's entries: it drains the overflow map first, then walks the array entries
 * from the last slot down to index 0.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MapEntryIterator implements Iterator{

    /**
     * Iterator from the underlying map when iterating over map entries.
     */
    public Iterator mapIterator;

    public final HybridMap owner;

    /**
     * Array index for iterating over array entries.
     */
    public int arrayIndex;

    public MapEntryIterator(HybridMap owner) {
        this.owner = owner;
        // Starts at the array size so that next can pre-decrement; a size of 3 yields indices 2, 1
        // and 0.
        arrayIndex = HybridMap.getArraySize(owner);
    }
    public final Iterator getMapIterator(){
        if (mapIterator == null) {
            mapIterator = HybridMap.getOverflowMap(owner).entrySet().iterator();
        }
        return mapIterator;
    }

    @Override
    public final boolean hasNext() {
        // If the array shrinks below arrayIndex, the array part reports no further entries.
        return (arrayIndex > 0 && arrayIndex <= HybridMap.getArraySize(owner)) || getMapIterator().hasNext();
    }

    @Override
    public final Object next() {
        if (getMapIterator().hasNext()) {
            return (Map.Entry) getMapIterator().next();
        }
        return (ArrayEntry) HybridMap.getArrayEntries(owner)[--arrayIndex];
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
