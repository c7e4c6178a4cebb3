/*
 * Sorted map keyed by Comparable that keeps its smallest keys, at most 16, as ArrayEntry objects
 * in a sorted array and every larger key in an overflow TreeMap. Lookups binary-search the array
 * before consulting the overflow; put evicts the array's last entry to the overflow when full, and
 * removing from the array pulls the overflow's smallest entry back in, so array keys stay below
 * overflow keys. makeImmutable freezes it, after which put, remove and clear throw through
 * ensureMutable.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class HybridMap extends AbstractMap {
  /**
   * Number of entries in the array only; size() adds the overflow count.
   */
  public int size;
  public Object[] entries;
  public volatile EntrySetView entrySetCache;
  /**
   * Starts as the shared empty map and is replaced by a TreeMap on the first overflow write.
   */
  public Map overflowEntries = Collections.emptyMap();
  /**
   * Descending view of the same TreeMap, replaced together with overflowEntries.
   */
  public Map descendingOverflow = Collections.emptyMap();
  public boolean isImmutable;

  public HybridMap() {}

  public static int getSize(HybridMap hybridMap) {
    return hybridMap.size;
  }

  public static Object getEntryAt(HybridMap hybridMap, int i) {
    return hybridMap.removeArrayEntryAt(i);
  }

  public static Map getOverflow(HybridMap hybridMap) {
    return hybridMap.overflowEntries;
  }

  public static Map getDescendingOverflow(HybridMap hybridMap) {
    return hybridMap.descendingOverflow;
  }

  public static void ensureMutableStatic(HybridMap hybridMap) {
    hybridMap.ensureMutable();
  }

  public static Object[] getEntries(HybridMap hybridMap) {
    return hybridMap.entries;
  }

  // Returns the index in the array, or -(insertion point + 1) when the key is absent.
  public final int binarySearchInArray(Comparable comparable) {
    // Checks the last entry first so appending a new largest key costs one comparison. Example
    // with keys [1,3,5]: searching 7 returns -4 at once; searching 4 narrows the bounds to lo 2
    // and hi 1 and returns -3, insertion point 2.
    int arraySize = this.size;
    int lastIndex = arraySize - 1;
    if (lastIndex >= 0) {
      int compareTo = comparable.compareTo(((ArrayEntry) this.entries[lastIndex]).getKey());
      if (compareTo > 0) {
        return -(arraySize + 1);
      }
      if (compareTo == 0) {
        return lastIndex;
      }
    }
    int listIndexOfEntry = 0;
    while (listIndexOfEntry <= lastIndex) {
      int currIndex = (listIndexOfEntry + lastIndex) / 2;
      int compareTo2 = comparable.compareTo(((ArrayEntry) this.entries[currIndex]).getKey());
      if (compareTo2 < 0) {
        lastIndex = currIndex - 1;
      } else {
        if (compareTo2 <= 0) {
          return currIndex;
        }
        listIndexOfEntry = currIndex + 1;
      }
    }
    return -(listIndexOfEntry + 1);
  }

  public final Object removeArrayEntryAt(int i) {
    ensureMutable();
    Object remove = ((ArrayEntry) this.entries[i]).getValue();
    Object[] objArr = this.entries;
    // Shifts later entries one slot left, closing the gap.
    System.arraycopy(objArr, i + 1, objArr, i, (this.size - i) - 1);
    this.size--;
    // Refills the array with the overflow's smallest entry, the TreeMap's first, so array keys
    // stay below all overflow keys.
    if (!this.overflowEntries.isEmpty()) {
      Iterator iterator = overflowMap().entrySet().iterator();
      this.entries[this.size] = new ArrayEntry(this, (Map.Entry) iterator.next());
      this.size++;
      iterator.remove();
    }
    return remove;
  }

  public final SortedMap overflowMap() {
    ensureMutable();
    // Replaces the shared empty map with a TreeMap only once; a TreeMap emptied later is kept.
    if (this.overflowEntries.isEmpty() && !(this.overflowEntries instanceof TreeMap)) {
      TreeMap treeMap = new TreeMap();
      this.overflowEntries = treeMap;
      this.descendingOverflow = treeMap.descendingMap();
    }
    return (SortedMap) this.overflowEntries;
  }

  @Override
  public void clear() {
    ensureMutable();
    if (this.size != 0) {
      // Drops the array; the next put allocates a fresh one of 16 slots.
      this.entries = null;
      this.size = 0;
    }
    if (!this.overflowEntries.isEmpty()) {
      this.overflowEntries.clear();
    }
  }

  @Override
  public boolean containsKey(Object comparable) {
    // Keys must be Comparable; any other key throws ClassCastException here, as in get and remove.
    Comparable comparable2 = (Comparable) comparable;
    return binarySearchInArray(comparable2) >= 0 || this.overflowEntries.containsKey(comparable2);
  }

  @Override
  public Set entrySet() {
    if (this.entrySetCache == null) {
      this.entrySetCache = new EntrySetView(this, null);
    }
    return this.entrySetCache;
  }

  @Override
  public boolean equals(Object obj) {
    if (this != obj) {
      if (!(obj instanceof HybridMap)) {
        return super.equals(obj);
      }
      // When both sides split entries the same way, compares array entries pairwise and then
      // overflow maps; otherwise falls back to comparing entry sets.
      HybridMap hybridMap = (HybridMap) obj;
      int size = size();
      if (size != hybridMap.size()) {
        return false;
      }
      int i = this.size;
      if (i != hybridMap.size) {
        return entrySet().equals(hybridMap.entrySet());
      }
      for (int i2 = 0; i2 < i; i2++) {
        if (!getArrayEntryAt(i2).equals(hybridMap.getArrayEntryAt(i2))) {
          return false;
        }
      }
      // i differs from size only when this map has overflow entries to compare.
      if (i != size) {
        return this.overflowEntries.equals(hybridMap.overflowEntries);
      }
    }
    return true;
  }

  @Override
  public Object get(Object key) {
    Comparable c = (Comparable) key;
    int binarySearchInArray = binarySearchInArray(c);
    return binarySearchInArray >= 0
        ? ((ArrayEntry) this.entries[binarySearchInArray]).getValue()
        : this.overflowEntries.get(c);
  }

  public final Map.Entry getArrayEntryAt(int i) {
    if (i < this.size) {
      return (ArrayEntry) this.entries[i];
    }
    throw new ArrayIndexOutOfBoundsException(i);
  }

  @Override
  public int hashCode() {
    // Sums array entry hashes and adds the overflow map's hash, skipped when the overflow is
    // empty.
    int i = 0;
    for (int i2 = 0; i2 < this.size; i2++) {
      i += this.entries[i2].hashCode();
    }
    return this.overflowEntries.size() > 0 ? i + this.overflowEntries.hashCode() : i;
  }

  public final Iterable getOverflowEntries() {
    return this.overflowEntries.isEmpty()
        ? Collections.emptySet()
        : this.overflowEntries.entrySet();
  }

  public final Set descendingEntrySet() {
    return new MapIterableView(this, null);
  }

  public final boolean isImmutableState() {
    return this.isImmutable;
  }

  public final int getArraySize() {
    return this.size;
  }

  public void makeImmutable() {
    if (!this.isImmutable) {
      // Wraps both overflow maps in read-only views; an empty one becomes the shared empty map.
      Map unmodifiableMap = this.overflowEntries.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(this.overflowEntries);
      Map unmodifiableMap2 = this.descendingOverflow.isEmpty() ? Collections.emptyMap() : Collections.unmodifiableMap(this.descendingOverflow);
      this.overflowEntries = unmodifiableMap;
      this.descendingOverflow = unmodifiableMap2;
      this.isImmutable = true;
    }
  }

  @Override
  public Object put(Object key, Object value) {
    return put2((Comparable) key, value);
  }

  public final Object put2(Comparable comparable, Object obj) {
    ensureMutable();
    int binarySearchInArray = binarySearchInArray(comparable);
    if (binarySearchInArray >= 0) {
      // Existing key: value replaced in place and the old value returned.
      return ((ArrayEntry) this.entries[binarySearchInArray]).setValue(obj);
    }
    ensureMutable();
    if (this.entries == null) {
      this.entries = new Object[16];
    }
    // Insertion point decoded from the search result, e.g. -3 gives 2.
    int displayIndex = -(binarySearchInArray + 1);
    // Keys sorting after all 16 slots go straight to the overflow.
    if (displayIndex >= 16) {
      return overflowMap().put(comparable, obj);
    }
    // Full array: the last entry moves to the overflow to free a slot. Example: inserting at index
    // 3 into 16 entries evicts index 15, shifts 3..14 up by one and writes index 3, ending at 16
    // again.
    if (this.size == 16) {
      ArrayEntry arrayEntry = (ArrayEntry) this.entries[15];
      this.size--;
      overflowMap().put((Comparable) arrayEntry.getKey(), arrayEntry.getValue());
    }
    Object[] objArr = this.entries;
    System.arraycopy(objArr, displayIndex, objArr, displayIndex + 1, (objArr.length - displayIndex) - 1);
    this.entries[displayIndex] = new ArrayEntry(this, comparable, obj);
    this.size++;
    return null;
  }

  @Override
  public Object remove(Object key) {
    ensureMutable();
    Comparable comparable = (Comparable) key;
    int binarySearchInArray = binarySearchInArray(comparable);
    // An array hit goes through removeArrayEntryAt so the array is refilled from the overflow.
    return binarySearchInArray >= 0
        ? removeArrayEntryAt(binarySearchInArray)
        : this.overflowEntries.isEmpty() ? null : this.overflowEntries.remove(comparable);
  }

  @Override
  public int size() {
    return this.size + this.overflowEntries.size();
  }

  public final void ensureMutable() {
    // Thrown once makeImmutable has run; the flag is never cleared.
    if (this.isImmutable) {
      throw new UnsupportedOperationException();
    }
  }

  public HybridMap(HybridMapMarker marker) {
    this();
  }
}
