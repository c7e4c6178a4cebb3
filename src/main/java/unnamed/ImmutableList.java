/*
 * Random-access list that cannot be modified: every mutator here throws
 * UnsupportedOperationException. Lists come from the factories or the Builder, and the factories
 * reject null elements. subList and reverse return views that read through the parent instead of
 * copying it. A reverse of a reverse unwraps to the original, and a sublist of a sublist is
 * re-based on the outer list, so views do not nest. indexOf and lastIndexOf return -1 for null,
 * matching the no-null rule.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.RandomAccess;

public abstract class ImmutableList extends BaseImmutableCollection implements List, RandomAccess {

    /**
     * Single iterator over the shared empty list. listIterator returns it for any empty list,
     * since an empty iterator has no position to keep.
     */
    public static final ReadOnlyListIterator EMPTY_ITERATOR = new ElementIterator(ArrayImmutableList.EMPTY, 0);

    public static final class Builder extends BaseImmutableCollection.ArrayBuilder {
        public Builder() {
            // Default initial capacity of 4; the base builder grows it as elements are appended.
            this(4);
        }

        public Builder(int i) {
            super(i);
        }

        public Builder add(Object... objArr) {
            super.appendAll(objArr);
            return this;
        }

        public ImmutableList build() {
            // Marks the builder as built before its contents array and count are passed on. A
            // count of 0 yields the shared empty list.
            this.built = true;
            return ImmutableList.asImmutableListUnchecked(this.contents, this.count);
        }
    }

    public static class ElementIterator extends IndexedListIterator {
        public final ImmutableList list;

        public ElementIterator(ImmutableList immutableList, int i) {
            super(immutableList.size(), i);
            this.list = immutableList;
        }

        @Override
        public Object elementAt(int i) {
            // Reads through get, so the same iterator works for array-backed lists and for views.
            return this.list.get(i);
        }
    }

    /**
     * Inner class: each view holds its parent through ImmutableList.this and stores only an offset
     * and a length.
     */
    public class SubList extends ImmutableList {
        public final transient int length;
        public final transient int offset;

        public SubList(int i, int i2) {
            this.offset = i;
            this.length = i2;
        }

        @Override
        public ImmutableList subList(int i, int i2) {
            // Indexes are checked against this view's length, then shifted by the offset onto the
            // parent. For example, a view at offset 2 asked for subList(1, 3) returns
            // parent.subList(3, 5), not a view of a view.
            Checks.checkPositionIndexes(i, i2, this.length);
            ImmutableList immutableList = ImmutableList.this;
            int i3 = this.offset;
            return immutableList.subList(i + i3, i2 + i3);
        }

        @Override
        public int size() {
            return this.length;
        }

        @Override
        public Object get(int i) {
            // Bounds are checked against the view's own length before the offset is added, so an
            // index past the view fails even when the parent has that element.
            Checks.checkElementIndex(i, this.length);
            return ImmutableList.this.get(i + this.offset);
        }

        @Override
        public boolean isPartialView() {
            return true;
        }

        @Override
        public Object[] internalArray() {
            return ImmutableList.this.internalArray();
        }

        @Override
        public int internalArrayStart() {
            // The start and end positions are shifted by the view's offset into the parent's
            // array. If the parent starts at 0, a view with offset 2 and length 3 spans array
            // positions 2 to 5.
            return ImmutableList.this.internalArrayStart() + this.offset;
        }

        @Override
        public int internalArrayEnd() {
            return ImmutableList.this.internalArrayStart() + this.offset + this.length;
        }
    }

    public static class ReverseList extends ImmutableList {
        public final transient ImmutableList forward;

        public ReverseList(ImmutableList immutableList) {
            this.forward = immutableList;
        }

        /**
         * Maps a position in the reversed list to the forward list. With size 5, index 0 maps to 4
         * and index 4 maps to 0.
         */
        public final int reverseIndex(int i) {
            return (size() - 1) - i;
        }

        /**
         * Maps a boundary between elements rather than an element: with size 5, boundary 1 maps to
         * 4. subList relies on this.
         */
        public final int reverseOffset(int i) {
            return size() - i;
        }

        @Override
        public boolean contains(Object obj) {
            return this.forward.contains(obj);
        }

        @Override
        public int indexOf(Object obj) {
            // The first match in the reversed order is the last match in the forward list. For
            // forward [a, b, a], lastIndexOf(a) is 2, which maps to reversed index 0.
            int lastIndexOf = this.forward.lastIndexOf(obj);
            if (lastIndexOf >= 0) {
                return reverseIndex(lastIndexOf);
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object obj) {
            int indexOf = this.forward.indexOf(obj);
            if (indexOf >= 0) {
                return reverseIndex(indexOf);
            }
            return -1;
        }

        @Override
        public ImmutableList subList(int i, int i2) {
            Checks.checkPositionIndexes(i, i2, size());
            // The bounds swap and are converted as boundaries, then the slice is reversed again.
            // With size 5, subList(1, 3) becomes forward.subList(2, 4).reverse(), which yields
            // forward[3] then forward[2].
            return this.forward.subList(reverseOffset(i2), reverseOffset(i)).reverse();
        }

        @Override
        public int size() {
            return this.forward.size();
        }

        @Override
        public Object get(int i) {
            Checks.checkElementIndex(i, size());
            return this.forward.get(reverseIndex(i));
        }

        @Override
        public ImmutableList reverse() {
            // Reversing a reversed list hands back the original rather than wrapping it a second
            // time.
            return this.forward;
        }

        @Override
        public boolean isPartialView() {
            return this.forward.isPartialView();
        }
    }

    public static ImmutableList asImmutableList(Object[] objArr) {
        // Uses the whole array as the list's length.
        return asImmutableListUnchecked(objArr, objArr.length);
    }

    public static ImmutableList asImmutableListUnchecked(Object[] objArr, int i) {
        // A zero count always returns the shared empty list instead of a new wrapper.
        if (i == 0) {
            return emptyList();
        }
        return new ArrayImmutableList(objArr, i);
    }

    public static ImmutableList sortedCopyOf(Comparator comparator, Iterable iterable) {
        // The comparator is checked before copying, and every element is checked for null before
        // sorting. A null element therefore fails before the comparator ever sees it.
        Checks.checkNotNull(comparator);
        Object[] b = IterableSupport.toArray(iterable);
        NullChecks.requireNonNullElements(b);
        // Arrays.sort with a comparator is stable, so elements that compare equal keep their
        // iteration order.
        Arrays.sort(b, comparator);
        return asImmutableList(b);
    }

    public static ImmutableList of(Object obj, Object obj2) {
        return of(new Object[]{obj, obj2});
    }

    public static ImmutableList of(Object obj, Object obj2, Object obj3) {
        return of(new Object[]{obj, obj2, obj3});
    }

    public static ImmutableList of(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6, Object obj7) {
        return of(new Object[]{obj, obj2, obj3, obj4, obj5, obj6, obj7});
    }

    public static ImmutableList of(Object... objArr) {
        // Rejects arrays that contain a null element; every fixed-arity of overload funnels
        // through here.
        return asImmutableList(NullChecks.requireNonNullElements(objArr));
    }

    public static ImmutableList emptyList() {
        return ArrayImmutableList.EMPTY;
    }

    @Override
    public ReadOnlyIterator iterator() {
        return listIterator();
    }

    @Override
    public ReadOnlyListIterator listIterator() {
        return listIterator(0);
    }

    @Override
    public ReadOnlyListIterator listIterator(int i) {
        // Any start from 0 to size inclusive is accepted, because size is the position after the
        // last element.
        Checks.checkPositionIndex(i, size());
        if (isEmpty()) {
            return EMPTY_ITERATOR;
        }
        return new ElementIterator(this, i);
    }

    @Override
    public final void add(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }

    @Override
    public int copyIntoArray(Object[] objArr, int i) {
        // Copies elements starting at offset i and returns the next free index. For size 3 and i =
        // 2, slots 2 to 4 are filled and 5 is returned.
        int size = size();
        for (int i2 = 0; i2 < size; i2++) {
            objArr[i + i2] = get(i2);
        }
        return i + size;
    }

    @Override
    public boolean equals(Object obj) {
        return ListSupport.equalsImpl(this, obj);
    }

    @Override
    public int hashCode() {
        // Follows the List.hashCode formula: start at 1, then multiply by 31 and add each
        // element's hash. A one-element list [x] gives 31 + x.hashCode(). Elements are assumed
        // non-null because the factories reject null.
        int size = size();
        int i = 1;
        for (int i2 = 0; i2 < size; i2++) {
            i = ~~((i * 31) + get(i2).hashCode());
        }
        return i;
    }

    @Override
    public int indexOf(Object obj) {
        return obj == null ? -1 : ListSupport.indexOfImpl(this, obj);
    }

    @Override
    public int lastIndexOf(Object obj) {
        return obj == null ? -1 : ListSupport.lastIndexOfImpl(this, obj);
    }

    @Override
    public final Object remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Object set(int i, Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ImmutableList subList(int i, int i2) {
        Checks.checkPositionIndexes(i, i2, size());
        // Returns this when the range covers the whole list and the shared empty list when the
        // range is empty. Only a proper slice creates a SubList. For size 4, subList(0, 4) returns
        // this list itself.
        int i3 = i2 - i;
        if (i3 == size()) {
            return this;
        }
        if (i3 == 0) {
            return emptyList();
        }
        return subListUnchecked(i, i2);
    }

    public ImmutableList subListUnchecked(int i, int i2) {
        // Converts the end index into a length: subListUnchecked(2, 5) creates a view with offset
        // 2 and length 3.
        return new SubList(i, i2 - i);
    }

    public ImmutableList reverse() {
        // Lists of zero or one element read the same in both directions, so no wrapper is created
        // for them.
        return size() <= 1 ? this : new ReverseList(this);
    }
}
