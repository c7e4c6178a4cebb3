/*
 * Wraps one object in a one-element list through ArrayUtil.toList.
 */
package unnamed;

import java.util.List;

public abstract class ObjectLists {
    public static List singletonList(Object singleton) {
        return ArrayUtil.toList(new Object[]{singleton});
    }
}
