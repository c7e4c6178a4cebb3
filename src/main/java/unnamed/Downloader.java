/*
 * Fetches a URL and streams the response body to a file. The outcome is reported as a
 * DownloadResult instead of being thrown.
 */
package unnamed;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP(S) to a local path.
 */
public abstract class Downloader {
    public static DownloadResult download(Context context, String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            // Any code other than 200, including other 2xx codes such as 206, becomes HTTP_ERROR,
            // and the target file is never opened.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return new DownloadResult(DownloadResult.Status.HTTP_ERROR, "HTTP " + code);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[16384];
                int n;
                // read returns -1 only at the end of the stream, so the loop copies up to 16384
                // bytes per pass. FileOutputStream replaces any existing file rather than
                // appending to it.
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            }
            return new DownloadResult(DownloadResult.Status.OK, path);
        } catch (IOException e) {
            return new DownloadResult(DownloadResult.Status.IO_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
