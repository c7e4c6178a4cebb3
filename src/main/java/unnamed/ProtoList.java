/*
 * Random-access list that can be made immutable, report that state, and yield a mutable copy with
 * a given capacity.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface ProtoList<E> extends List<E>, RandomAccess {
  void makeImmutable();

  ProtoList<E> mutableCopyWithCapacity(int size);

  boolean isImmutable();
}
