/*
 * A read-only set holding exactly one non-null element. Membership, hashing, copying and printing
 * all work directly on that element.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

public final class SingletonSet extends ReadOnlySet {
  public final transient Object value;

  public SingletonSet(Object value) {
    // A null element is rejected here, so the later methods call into value without their own null
    // check.
    this.value = Preconditions.checkNotNull(value);
  }

  @Override public ReadOnlyIterator iterator() {
    return IteratorFactory.singletonIterator(value);
  }

  @Override public boolean contains(Object target) {
    return value.equals(target);
  }

  /**
   * This writes the element to dst[offset] and returns the next free index; for example, offset 3
   * returns 4.
   */
  @Override public int copyInto(Object[] dst, int offset) {
    dst[offset] = value;
    return offset + 1;
  }

  @Override
  public final int hashCode() {
    return value.hashCode();
  }

  @Override
  public boolean isPartialView() {
    return false;
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public String toString() {
    String valueString = value.toString();
    // The capacity is the element text's length plus two for the brackets; for example, "a" gives
    // "[a]".
    return new StringBuilder(String.valueOf(valueString).length() + 2)
        .append('[')
        .append(valueString)
        .append(']')
        .toString();
  }
}
