/*
 * A raw List that adds snapshots, indexed lookup and listener registration.
 */
package unnamed;

import java.util.List;

public interface ItemList extends List {
    List snapshot();

    Object itemAt(int index);

    void addListener(ReaderInput callback);
}
