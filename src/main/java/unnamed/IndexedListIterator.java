/*
 * Bidirectional list iterator over positions 0 to size, with elements fetched by index through
 * getElement. Example: with size 3 and position 3, hasNext is false and previous() returns
 * getElement(2), leaving position at 2.
 */
package unnamed;

import java.util.NoSuchElementException;

public abstract class IndexedListIterator extends AbstractListIterator {
  public final int size;
  public int position;

  public abstract Object getElement(int i);

  public IndexedListIterator(int size, int position) {
    // The start position must lie within 0 to size inclusive. Starting at size is allowed and
    // begins at the end.
    IndexChecks.checkPositionIndex(position, size, "index");
    this.size = size;
    this.position = position;
  }

  @Override
  public final boolean hasNext() {
    return this.position < this.size;
  }

  @Override
  public final boolean hasPrevious() {
    return this.position > 0;
  }

  @Override
  public final Object next() {
    if (hasNext()) {
      // The index is read before the increment, so nextIndex afterwards is one past the returned
      // element.
      return getElement(position++);
    }
    throw new NoSuchElementException();
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final Object previous() {
    if (hasPrevious()) {
      // The decrement happens before the read, so the same element is returned by a following
      // next().
      return getElement(--position);
    }
    throw new NoSuchElementException();
  }

  @Override
  public final int previousIndex() {
    return position - 1;
  }
}
