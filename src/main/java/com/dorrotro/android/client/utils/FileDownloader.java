/*
 * Downloads a file over HTTP into a folder, unpacks it when the URL ends in ".zip", and reports
 * the server's Last-Modified time. downloadFile opens the connection, requires status 200, streams
 * the body to disk through downloadToFile, and then calls unzip, which extracts every entry
 * through the path check in resolveEntry and deletes the archive. getLastModifiedTimestamp gets
 * only the timestamp, using a HEAD request.
 */
package com.dorrotro.android.client.utils;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDownloader {

  public static FileDownloader instance;

  public static File downloadToFile(String fileURL, String downloadFolder, HttpURLConnection connection) throws IOException {
    File downloadFile = new File(downloadFolder, fileURL.substring(fileURL.lastIndexOf(File.separator) + 1));

    if (!downloadFile.getParentFile().exists()) {
      if (!downloadFile.getParentFile().mkdirs()) {
        throw new IOException("Failed to create directories: "
                + downloadFile.getParentFile().getPath());
      }
    }

    // Open a stream from the URL
    try (InputStream inputStream = connection.getInputStream()) {
      try (FileOutputStream outputStream = new FileOutputStream(downloadFile)) {
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
          outputStream.write(buffer, 0, bytesRead);
        }
      }
    }
    return downloadFile;
  }

  // Rejects entry names that would resolve outside of the destination directory.
  private static File resolveEntry(String destDir, String entryName) throws IOException {
    File entryFile = new File(destDir, entryName);
    String destPath = new File(destDir).getCanonicalPath();
    String entryPath = entryFile.getCanonicalPath();
    // Compares canonical paths, so an entry such as "../x" resolves to the parent of destDir,
    // fails both tests and is rejected. Requiring the separator after destPath also rejects a
    // sibling such as "dest2" when the target is "dest".
    if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
      throw new IOException("Zip entry is outside of the target directory: " + entryName);
    }
    return entryFile;
  }

  public static File unzip(File zipFile, String destDir) throws IOException {
    try (InputStream zipInputStream = new FileInputStream(zipFile)) {
      try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(zipInputStream))) {
        ZipEntry entry;
        byte[] buffer = new byte[4096];
        while ((entry = zipStream.getNextEntry()) != null) {
          String fileName = entry.getName();
          if (entry.isDirectory()) {
            File newDir = resolveEntry(destDir, fileName);
            // mkdirs returns false when the directory already exists, so creation fails only when
            // the path is still not a directory afterwards.
            if (!newDir.mkdirs() && !newDir.isDirectory()) { // mkdirs() also fails when the directory already exists
              throw new IOException("Failed to create directory or parent directories: "
                      + newDir.getPath());
            }
            continue;
          }

          try (FileOutputStream outputStream = new FileOutputStream(resolveEntry(destDir, fileName))) {
            int bytesRead;
            while ((bytesRead = zipStream.read(buffer)) != -1) {
              outputStream.write(buffer, 0, bytesRead);
            }
          }
          zipStream.closeEntry();
        }
        // The archive is deleted only after every entry has been extracted. A failed deletion is
        // reported as an error even though the extracted files stay on disk.
        if (!zipFile.delete()) {
          throw new IOException("Failed to delete the original zip file: " + zipFile.getAbsolutePath());
        }
        // The returned path is derived from the archive's name, not from its contents: "data.zip"
        // extracted into "/d" returns "/d/data".
        return new File(new File(destDir).getAbsolutePath() + File.separator + zipFile.getName().replace(".zip", ""));

      }
    }
    catch (IOException e) {
      // Every IOException from extraction, including a rejected entry path, is rethrown with an
      // "Error extracting zip file" prefix and the original as its cause.
      throw new IOException("Error extracting zip file: " + e.getMessage(), e);
    }
  }

  public static synchronized FileDownloader getInstance() {
    if (instance == null) {
      instance = new FileDownloader();
    }
    return instance;
  }

  public static long getLastModifiedTimestamp(String downloadUrl) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
    try {
      connection.setRequestMethod("HEAD");
      int responseCode = connection.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        throw new IOException("Server returned HTTP " + responseCode + " " + connection.getResponseMessage());
      }
      // getLastModified returns 0 when the server sends no Last-Modified header.
      return connection.getLastModified();
    }
    finally {
      connection.disconnect();
    }
  }

  public Pair<File, Long> downloadFile(String downloadUrl, String downloadFolder) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
    try {
      int responseCode = connection.getResponseCode();
      if (responseCode != HttpURLConnection.HTTP_OK) {
        throw new IOException("Server returned HTTP " + responseCode + " " + connection.getResponseMessage());
      }
      File resultFile = downloadToFile(downloadUrl, downloadFolder, connection);
      // The check uses the URL, so a ".zip" URL always replaces the returned file with the unzip
      // result and deletes the downloaded archive.
      if (downloadUrl.endsWith(".zip")) {
        resultFile = unzip(resultFile, downloadFolder);
      }
      // Read after the body has been consumed, while the connection is still open; the finally
      // block disconnects it afterwards.
      long fileTimestamp = connection.getLastModified();
      return new Pair<>(resultFile, fileTimestamp);
    }
    finally {
      connection.disconnect();
    }
  }
}
