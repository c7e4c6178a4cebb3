/*
 * Iterates a HybridMap's entries in two phases: first the array slots from index 0 up to the map's
 * size, then the entries of its overflow map through a lazily created entry iterator. index marks
 * the last array slot returned and starts at -1. remove() acts on whichever phase the last next()
 * came from.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class SparseArrayIterator implements Iterator {
    /**
     * Guards remove(): next() sets it and remove() clears it, so two removes in a row throw.
     */
    public boolean entryIterationStarted;
    public Iterator entryIterator;
    public int index;
    public final HybridMap owner;

    public SparseArrayIterator(HybridMap hybridMap) {
        this.owner = hybridMap;
        this.index = -1;
    }

    public final Iterator getEntryIterator() {
        // Created on first use and then reused, so the position within the overflow map is kept
        // across calls.
        if (this.entryIterator == null) {
            this.entryIterator = HybridMap.getOverflow(this.owner).entrySet().iterator();
        }
        return this.entryIterator;
    }

    @Override
    public final boolean hasNext() {
        // E.g. with size 2, slots 0 and 1 come first, then overflow entries; checking isEmpty
        // first avoids creating the entry iterator when the overflow map is empty.
        return this.index + 1 < HybridMap.getSize(this.owner) || (!HybridMap.getOverflow(this.owner).isEmpty() && getEntryIterator().hasNext());
    }

    @Override
    public final Object next() {
        this.entryIterationStarted = true;
        // index keeps growing past the size during the overflow phase, which keeps remove() on the
        // overflow branch.
        int i = this.index + 1;
        this.index = i;
        if (i < HybridMap.getSize(this.owner)) {
            return (HybridMapEntry) HybridMap.getEntries(this.owner)[this.index];
        }
        return (Map.Entry) getEntryIterator().next();
    }

    @Override
    public final void remove() {
        if (!this.entryIterationStarted) {
            throw new IllegalStateException("remove() was called before next()");
        }
        this.entryIterationStarted = false;
        HybridMap.ensureMutable(this.owner);
        if (this.index < HybridMap.getSize(this.owner)) {
            HybridMap hybridMap = this.owner;
            int i = this.index;
            // Stepping index back by one makes the following next() look at position i again.
            this.index = i - 1;
            HybridMap.getEntryAt(hybridMap, i);
            return;
        }
        getEntryIterator().remove();
    }

    /**
     * The access argument is not used; this just delegates to the one-argument constructor.
     */
    public SparseArrayIterator(HybridMap hybridMap, HybridMapAccess access) {
        this(hybridMap);
    }
}
