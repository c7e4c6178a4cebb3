package unnamed;

public abstract class NullChecks {

    /**
     * Validates that the given array does not contain any nulls.
     *
     * @throws NullPointerException if the array contains a null.
     */
    public static Object[] requireNoNulls(Object... values) {
        // A null array throws on values.length before any element is checked.
        checkElementsNotNull(values, values.length);
        return values;
    }

    /**
     * Validates that the first {@code length} elements of the array are not null.
     *
     * @throws NullPointerException if one of them is null.
     */
    public static Object[] checkElementsNotNull(Object[] values, int length) {
        // length must not exceed values.length. Elements past length are not checked.
        for (int index = 0; index < length; index++) {
            checkElementNotNull(values[index], index);
        }
        return values;
    }

    public static Object checkElementNotNull(Object value, int index) {
        if (value == null) {
            // The message names the offending position, for example "at index 3".
            throw new NullPointerException(new StringBuilder(20).append("at index ").append(index).toString());
        }
        return value;
    }

    public static Object[] copyOf(Object[] values, int length) {
        return ArrayCopy.copyOf(values, length);
    }
}
