/*
 * Serves setup-wizard data to other apps. Query answers any URI with a one-row cursor holding the
 * account's MVA eligibility value. OpenFile hands out read-only descriptors for files in the app's
 * cache directory. When the requested file is absent, openFile first writes the JSON bundled as a
 * raw resource, read by getDefaultJson, into the cache file mvsTandCFile.json. Insert, delete,
 * update and getType change nothing and return null or 0.
 */
package com.pelvatix.mips.tandc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.pelvatix.mips.tandc.R;
import com.pelvatix.mips.tandc.utils.SUWLog;
import com.pelvatix.mips.tandc.utils.TandCNetworkUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SetupWizardContentProvider extends ContentProvider {
	
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
			final String sortOrder) {
		SUWLog.d("SUWLog", "querying for something"+uri);

		// Ignores the URI, projection, selection and sort order; the result always has this one
		// column and one row.
		final MatrixCursor cursor = new MatrixCursor(
				new String[] { "MVAValuePropEligibility" });
		Integer mvaPropEligibilityValue=TandCNetworkUtils.getAccountEligibleForMVAValue(getContext());
		SUWLog.d("SUWLog", "MVAPropEligibilityValue "+ mvaPropEligibilityValue);
		cursor.addRow(new Integer[] { mvaPropEligibilityValue });
		SUWLog.d("SUWLog", "cursor "+cursor.toString());
		
		return cursor;
	}

	@Override
	public String getType(final Uri uri) {
		return null;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
		return 0;
	}

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
		final File directory = this.getContext().getCacheDir();
		final String[] tokens = uri.toString().split("/");
		final String filename = tokens[tokens.length - 1];
			final File file = new File(directory, filename);
			// Rejects names that resolve outside the cache directory, such as .., with
			// FileNotFoundException before any file is written.
			if (!isInsideDirectory(directory, file)) {
				throw new FileNotFoundException(filename);
			}
			long startTime =System.currentTimeMillis();
			if (!file.exists()) {
				final String defaultJson = getDefaultJson();
				// An empty resource, or one whose read failed at once, leaves the cache untouched.
				if (defaultJson.length() > 0) {
					final File file1 = new File(getContext().getCacheDir(), "mvsTandCFile.json");
					file1.setReadable(true);
					FileOutputStream stream = null;
					SUWLog.d("Contentprovider", "create file");
					try {
						SUWLog.d("Contentprovider", "write file");
						stream = new FileOutputStream(file1);
						// Write failures are only logged, so the open below still runs;
						// ParcelFileDescriptor.open throws FileNotFoundException if the requested
						// file does not exist.
						stream.write(defaultJson.getBytes());
					} catch (final IOException e) {
						SUWLog.e(e.getMessage());
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (final Exception e) {
								SUWLog.e(e.getMessage());
							}
						}
					}
				}
			}
		

		SUWLog.d("TIMECOMPLETION","Time to complete: "+(System.currentTimeMillis()-startTime));
		return ParcelFileDescriptor.open(new File(directory, filename), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	/**
	 * Canonical paths resolve .. and symbolic links before comparing. The appended separator keeps
	 * a sibling from passing: with directory /d/cache, /d/cache2/f does not start with /d/cache/,
	 * and /d/cache/../f becomes /d/f. Any IOException counts as outside.
	 */
	private static boolean isInsideDirectory(final File directory, final File file) {
		try {
			final String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (final IOException e) {
			return false;
		}
	}

	/**
	 * Get the default Json from the resource file If no files exist to read
	 * from
	 *
	 * @return the default Json
	 */
	public String getDefaultJson() {
		// Each line is appended with a newline, so the result ends in one whenever the resource is
		// non-empty. A read error returns what was read so far, possibly empty.
		final InputStream inputStream = this.getContext().getResources().openRawResource(R.raw.default_response);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		final StringBuilder builder = new StringBuilder();

		String line;
		try {
			while ((line = reader.readLine()) != null) {
				builder.append(line);
				builder.append('\n');
			}

		} catch (final IOException e) {
			SUWLog.e(e.getMessage());
		} catch (final Exception e) {
			SUWLog.e(e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (final Exception e) {
				SUWLog.e(e.getMessage());
			}
		}
		return builder.toString();
	}

}
