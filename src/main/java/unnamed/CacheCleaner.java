package unnamed;

import android.content.Context;

/** Drops a login-client cache by name (the SharedPreferences file "lc_cache_" + name). */
public abstract class CacheCleaner {

    public static void clear(Context context, String name) {
        context.deleteSharedPreferences("lc_cache_" + name);
    }
}
