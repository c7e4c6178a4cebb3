package unnamed;

import java.nio.file.FileSystemException;

/** The exception factory for exceptions based on {@code FileSystemException}.
 *
 */

public abstract class FileSystemExceptions2 {
    /**
     * Passes the file, other path and reason straight to the standard constructor.
     */
    public static FileSystemException newFileSystemException(String file, String other, String reason)  {
        return new FileSystemException(file, other, reason);
    }
}
