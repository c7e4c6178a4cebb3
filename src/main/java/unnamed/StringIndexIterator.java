/*
 * Yields each index of the wrapped string's value, from 0 to length minus 1, as a new
 * StringWrapper built from its decimal text; for "ab" it yields "0" and then "1".
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringIndexIterator implements Iterator {
    public final StringWrapper string;
    public int index;

    public StringIndexIterator(StringWrapper str) {
        string = str;
        index = 0;
    }

    @Override
    public final boolean hasNext() {
        return index < StringWrapper.getValue(string).length();
    }

    @Override
    public final Object next() {
        if (index >= StringWrapper.getValue(string).length()) {
            throw new NoSuchElementException();
        }
        return new StringWrapper(String.valueOf(index++));
    }
}
