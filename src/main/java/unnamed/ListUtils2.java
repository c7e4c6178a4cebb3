/*
 * Static helpers returning read-only lists; listOf picks an empty list, a singleton or an
 * unmodifiable view by argument count.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils2 {
    public static List singletonList(Object o) {
        return Collections.singletonList(o);
    }

    public static List listOf(Object... elements) {
        int length = elements.length;
        if (length == 0) {
            return Collections.emptyList();
        }
        if (length == 1) {
            return Collections.singletonList(elements[0]);
        }
        // The view is backed by the caller's array, so later writes to that array show through the
        // list.
        return Collections.unmodifiableList(Arrays.asList(elements));
    }
}
