package unnamed;

import java.io.File;

public abstract class FileUtils {
    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete() || !file.exists();
    }
}
