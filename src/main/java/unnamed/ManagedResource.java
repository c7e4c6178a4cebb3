/*
 * A closeable resource with a header and a body, where close() closes only the body. Factory takes
 * a Context through withContext() before create() builds a resource.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.IOException;

public abstract class ManagedResource implements Closeable {

    public abstract ResourceHeader getHeader();

    @Override
    public void close() throws IOException {
        getBody().close();
    }

    public abstract ResourceBody getBody();

    public interface Factory {
        Factory withContext(final Context context);

        ManagedResource create();
    }
}
