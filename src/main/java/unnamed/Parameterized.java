/*
 * Gives access to a map of named parameters.
 */
package unnamed;

import java.util.Map;

public interface Parameterized {
    Map getParameters();
}
