/*
 * Groups four final containers that are created together when the store is built: two separate L3
 * instances, an empty SparseArray and an ObjectPool.
 */
package unnamed;

import android.util.SparseArray;

public class SessionStore {
    public final L3 first;
    public final SparseArray sparseValues;
    public final ObjectPool second;
    public final L3 third;

    public SessionStore() {
        this.first = new L3();
        this.sparseValues = new SparseArray<>();
        this.second = new ObjectPool();
        this.third = new L3();
    }
}
