/*
 * Builds a List of the two given objects, in order, by passing a new two-element array to
 * ArrayUtil.asList.
 */
package unnamed;

import java.util.List;

public abstract class ListUtil {
    public static List pairToList(Object item1, Object item2) {
        return ArrayUtil.asList(new Object[]{item1, item2});
    }
}
