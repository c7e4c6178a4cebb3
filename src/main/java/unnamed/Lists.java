/*
 * Builds a one-element list holding the given object, through ArrayUtil.
 */
package unnamed;

import java.util.List;

/**
 * Helper for List creation.
 */

public abstract class Lists {

    public static <T> List<T> wrapInList(final T object) {
        return ArrayUtil.asList(new Object[]{object});
    }
}
