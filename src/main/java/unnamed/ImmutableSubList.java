/*
 * Read-only window of size elements over a parent array-backed list, starting at offset within the
 * parent. It shares the parent's backing array and shifts every index by offset, so each position
 * in the window maps onto a parent slot.
 */
package unnamed;

public final class ImmutableSubList extends ArrayBackedList {

    public transient final int offset;
    public final ArrayBackedList parent;
    public transient final int size;

    public ImmutableSubList(ArrayBackedList parent, int offset, int size) {
        this.parent = parent;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public final int arrayEnd() {
        // E.g. parent start 2, offset 3 and size 4 give array slots 5 up to, but not including, 9.
        return this.parent.arrayStart() + this.offset + this.size;
    }

    @Override
    public final int arrayStart() {
        return this.parent.arrayStart() + this.offset;
    }

    @Override
    public final Object get(int index) {
        // Bounds are checked against the window's size, not the parent's, before the index is
        // shifted.
        IndexChecks.checkIndex(index, this.size, "index");
        return this.parent.get(index + this.offset);
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final Object[] backingArray() {
        return this.parent.backingArray();
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final ArrayBackedList subList(int fromIndex, int toIndex) {
        IndexChecks.checkRange(fromIndex, toIndex, this.size);
        ArrayBackedList parent = this.parent;
        int offset = this.offset;
        // Delegates to the parent with shifted bounds rather than wrapping this window; e.g.
        // offset 3 and range 1 to 2 become parent range 4 to 5.
        return parent.subList(fromIndex + offset, toIndex + offset);
    }
}
