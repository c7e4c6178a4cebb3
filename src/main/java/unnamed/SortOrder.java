/*
 * Two-way sort direction; getAll returns a new array each call.
 */
package unnamed;

public enum SortOrder {

    ASC,
    DESC;

    public static final SortOrder[] getAll() {
        return new SortOrder[]
                {
                        ASC, DESC
                };
    }
}
