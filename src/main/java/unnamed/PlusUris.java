/*
 * Builds shared Uri constants once when the class loads; CIRCLES_FIND_URI appends circles/find to
 * BASE_URI.
 */
package unnamed;

import android.net.Uri;

public abstract class PlusUris {
    public static final Uri BASE_URI = Uri.parse("https://plus.google.com/");
    public static final Uri CIRCLES_FIND_URI = BASE_URI.buildUpon().appendPath("circles").appendPath("find").build();
}
