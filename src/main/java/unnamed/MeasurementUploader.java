/*
 * Checks connectivity and queues uploads of measurement batches: uploadBatch parses the envelope's
 * name as the target URL and hands the payload, parameters and listener to an UploadTask on the
 * executor, logging and dropping the batch when the URL is invalid. readBody drains a connection's
 * response into a byte array.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class MeasurementUploader extends BaseUploader {
  public MeasurementUploader(UploaderContext uploaderContext) {
    super(uploaderContext);
  }

  @Override
  public boolean isCleartextAllowed() {
    return false;
  }

  public boolean isNetworkConnected() {
    checkNotMainThread();

    ConnectivityManager connectivityManager =
        (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = null;

    if (connectivityManager != null) {
      // getActiveNetworkInfo throws SecurityException without the network-state permission; that
      // case counts as not connected.
      try {
        activeNetwork = connectivityManager.getActiveNetworkInfo();
      } catch (SecurityException e) {

      }
    }

    return activeNetwork != null && activeNetwork.isConnected();
  }

  public void uploadBatch(
      String resourceKey,
      RequestEnvelope requestEnvelope,
      MeasurementBatch measurementBatch,
      CompletionListener completionListener) {
    checkInitialized();
    checkNotMainThread();

    try {
      // URI parsing rejects malformed text, and toURL throws IllegalArgumentException for a
      // relative URI; both land in the catch below.
      URL url = new URI(requestEnvelope.getName()).toURL();

      checkConfigured();

      byte[] payload = measurementBatch.getPayload();
      // The upload runs asynchronously; on a parse failure the listener is never called.
      getExecutor()
          .execute(
              new UploadTask(
                  this,
                  resourceKey,
                  url,
                  payload,
                  requestEnvelope.getParams(),
                  completionListener));
    } catch (IllegalArgumentException | MalformedURLException | URISyntaxException e) {
      getLogger().warn().log("Failed to parse URL. Not uploading MeasurementBatch. appId", Sanitizer.sanitize(resourceKey), requestEnvelope.getName());
    }
  }

  public static byte[] readBody(
      MeasurementUploader measurementUploader, HttpURLConnection httpURLConnection)
      throws IOException {
    return readAllBytes(httpURLConnection);
  }

  private static byte[] readAllBytes(HttpURLConnection httpURLConnection) throws IOException {
      InputStream inputStream = null;
    try {
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      inputStream = httpURLConnection.getInputStream();
      byte[] buffer = new byte[1024];
      int length;
      // Reads 1024-byte chunks until read returns -1 at end of stream.
      while ((length = inputStream.read(buffer)) > 0) {
        result.write(buffer, 0, length);
      }
      return result.toByteArray();
    } finally {
      if (inputStream != null) {
        inputStream.close();
      }
    }
  }
}
