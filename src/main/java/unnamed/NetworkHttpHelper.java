/*
 * Checks whether the device has a connected active network, and reads whole HTTP response bodies
 * into byte arrays. isNetworkAvailable first makes sure the base class is initialized. The static
 * read helpers need no instance.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Reads HTTP responses and checks network connectivity.
 */

public final class NetworkHttpHelper extends InitializableBase {

	public NetworkHttpHelper(final Store store) {
		super(store);
	}

	@Override
	public final boolean needsSetup() {
		return false;
	}

	public final boolean isNetworkAvailable() {

		ensureInitialized();

		// A missing ConnectivityManager and a SecurityException both leave networkInfo null, which
		// gives false.
		final ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		try {
			if (manager != null) {
				networkInfo = manager.getActiveNetworkInfo();
			}
		}
		// the caller may lack permission to read network state
		catch (final SecurityException e) {
			networkInfo = null;
		}

		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	public static byte[] readAllBytes(final HttpURLConnection urlConnection) throws IOException {
		InputStream inputStreamFromGET = null;
		try {
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final byte[] tempArr = new byte[1024];
			int bytesRead;
			inputStreamFromGET = urlConnection.getInputStream();
			// read returns -1 at the end of the stream. With a 1024-byte buffer it never returns
			// 0, so the loop ends only at the end of the stream.
			while ((bytesRead = inputStreamFromGET.read(tempArr)) > 0) {
				baos.write(tempArr, 0, bytesRead);
			}
			return baos.toByteArray();
		}
		finally {
			// The stream is closed even if reading fails. The connection itself is not
			// disconnected.
			if (inputStreamFromGET != null) {
				inputStreamFromGET.close();
			}
		}
	}

	public static byte[] readResponse(final NetworkHttpHelper helper, final HttpURLConnection urlConnection) throws IOException {
		// The helper argument is not used.
		return readAllBytes(urlConnection);
	}
}
