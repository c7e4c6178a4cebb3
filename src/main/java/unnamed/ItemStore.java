/*
 * Contract for a store of Job items, read by position or as lists, with add, remove and id lookup.
 */
package unnamed;

import java.util.List;

public interface ItemStore {

    Job getItemAt(int position);
    List getEntries();
    void removeItem(Job item);
    long getItemId(Job item);
    void addItem(Job item);
    List getAll();
}
