/*
 * Presents a HybridMap as an entry-set view whose iteration walks the map through
 * MapEntryIterator.
 */
package unnamed;

import java.util.Iterator;

public final class MapIterableView extends EntrySetView {
  public final HybridMap map;

  public MapIterableView(HybridMap map) {
    super(map, null);
    this.map = map;
  }

  @Override
  public final Iterator iterator() {
    return new MapEntryIterator(map);
  }
}
