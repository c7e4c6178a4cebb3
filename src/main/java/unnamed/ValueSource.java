package unnamed;

public interface ValueSource extends ListInterface {

    /**
     * @param index index to return at
     * @return the long value at the position
     */
    long getLongValue(int index);

    /**
     * Returns a ValueSource; whether it is a new instance is not fixed here.
     */
    ValueSource withValue(int longValue);
}
