package unnamed;

import java.nio.file.FileSystemException;

public abstract class FileSystemExceptions {

    /**
     * <p>Creates a {@link java.nio.file.FileSystemException} for the specified file.
     *
     * @param path the file.
     * @return an instance of {@link java.nio.file.FileSystemException}
     */
    public static FileSystemException createException(String path) {
        return new FileSystemException(path);
    }

}
