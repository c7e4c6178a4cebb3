/*
 * Builds a two-element list from the given values through ListFactory.fromArray.
 */
package unnamed;

import java.util.List;

public abstract class ListUtils3 {

    public static List listOf(Object first, Object second) {
        return ListFactory.fromArray(new Object[]{first, second});
    }
}
