/*
 * Deletes files from app-private storage: every .apk directly inside the files directory, or one
 * file by path, logging each step.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public abstract class FileCleaner {
  public static boolean deleteApks(Context context) {
    File filesDir = getFilesDirectory(context);
    File[] files = filesDir.listFiles();
    // listFiles returns null when the directory cannot be read, so nothing is deleted; the method
    // still returns true, ignoring each individual delete result.
    if (files != null) {
      for (File file : files) {
        String fileName = file.getAbsolutePath();
        if (fileName.endsWith(".apk")) {
          DebugLog.log("Deleting " + fileName);
          file.delete();
        }
      }
    }
    return true;
  }

  public static boolean deleteFile(String path, Context context) {
    File file = new File(path);
    if (file.exists()) {
      DebugLog.log("Deleting: " + file.getAbsolutePath());
      return file.delete();
    }
    DebugLog.log("Cannot delete " + file.getAbsolutePath() + ", file does not exist");
    return false;
  }

  public static File getFilesDirectory(Context context) {
    return context.getFilesDir();
  }
}
