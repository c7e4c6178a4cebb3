package unnamed;

import java.util.Map;
import java.util.Set;

/**
 * Operations on MapFieldData passed as Object. Every method casts, so any other type throws
 * ClassCastException.
 */
public final class MapFieldOperations implements DataConverter {

    /**
     * Merges the second map into the first one, copying the first one first if it is immutable.
     *
     * @param t1 map to merge into
     * @param t2 map to merge from
     * @return the merged map
     */
    @Override
    public Object combine(Object t1, Object t2) {
        return mergeMaps(t1, t2);
    }

    /** Returns a new mutable copy of the empty map. */
    @Override
    public Object unwrap(Object t) {
        // The argument is ignored. Each call returns a fresh mutable empty map.
        return MapFieldData.emptyMapField().mutableCopy();
    }

    /** Returns the summed size of all entries of the map. */
    @Override
    public int select(int i, Object t, Object in2) {
        return sumEntrySizes(i, t, in2);
    }

    /**
     * Returns {@code true} if the map is not mutable.
     */
    @Override
    public boolean isValid(Object in) {
        // Returns true when the map is immutable.
        return !((MapFieldData)in).isMutable();
    }

    /** Makes the map immutable and returns it. */
    @Override
    public Object wrap(Object in) {
        ((MapFieldData)in).makeImmutable();
        return in;
    }

    public static MapFieldData mergeMaps(Object t1, Object t2) {
        MapFieldData map1 = (MapFieldData) t1;
        MapFieldData map2 = (MapFieldData) t2;

        // An empty source returns map1 unchanged, even if it is immutable.
        if (map2.isEmpty()) {
            return map1;
        }
        // An immutable target is copied before merging and never modified. The result may
        // therefore be a different instance than t1.
        if (!map1.isMutable()) {
            map1 = map1.mutableCopy();
        }
        map1.mergeFrom(map2);
        return map1;
    }

    public static int sumEntrySizes(int i, Object t, Object in2) {
        MapFieldData map = (MapFieldData)t;
        DataHolder holder = (DataHolder) in2;
        int size = 0;
        // An empty map gives 0 without using the holder.
        if (map.isEmpty()) {
            return 0;
        }
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // i is passed unchanged to computeSize for every entry.
            size += holder.computeSize(i, entry.getKey(), entry.getValue());
        }
        return size;
    }

    @Override
    public DataHolder.DataEntry toBundle(Object in) {
        return ((DataHolder) in).getDataEntry();
    }

    @Override
    public Map toMap(Object in) {
        return (MapFieldData)in;
    }

    @Override
    public Map toMapAlt(Object in) {
        return (MapFieldData)in;
    }
}
