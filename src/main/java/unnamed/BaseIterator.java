/*
 * Abstract base for raw iterators; it adds nothing to Iterator.
 */
package unnamed;

import java.util.Iterator;

public abstract class BaseIterator implements Iterator {
}
