/*
 * Subclasses turn a raw list into an androidx.work.b value.
 */
package unnamed;

import java.util.List;

public abstract class DataBuilder {

    public abstract androidx.work.b buildData(List data);
}
