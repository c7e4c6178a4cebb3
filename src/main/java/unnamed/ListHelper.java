/*
 * Wraps two objects, in the given order, into a List through ArrayUtil.asList.
 */
package unnamed;

import java.util.List;

public abstract class ListHelper {
    public static List listOfPair(final Object o1, final Object o2) {
        return ArrayUtil.asList(new Object[]{o1, o2});
    }
}
