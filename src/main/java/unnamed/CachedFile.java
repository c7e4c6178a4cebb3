/*
 * Abstract holder of a file's metadata, name and File; create always returns a CachedFileImpl.
 */
package unnamed;

import java.io.File;

public abstract class CachedFile {
    public static CachedFile create(FileMetadata metadata, String name, File file) {
        return new CachedFileImpl(metadata, name, file);
    }

    public abstract FileMetadata getMetadata();
    public abstract String getName();
    public abstract File getFile();
}
