/*
 * Keeps one instance per preference name in a static map and serves reads from an in-memory
 * snapshot of all of that file's entries. getInstance creates and registers an instance on first
 * use. getValue loads the snapshot lazily with getAll. The listener registered in the constructor
 * drops the snapshot and runs the callback, so the next read reloads. Snapshot writes are guarded
 * by lock; the instance map is guarded by the class monitor; clearInstances unregisters every
 * listener and empties the map.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SharedPrefsCache
    implements ValueSource
{

    public static final Map instances = new L3();
    /**
     * Volatile so a reader without the lock sees a complete snapshot or null; null means the next
     * getValue reloads.
     */
    public volatile Map cachedValues;
    public final android.content.SharedPreferences.OnSharedPreferenceChangeListener changeListener;
    public final Object lock;
    public final List listeners;
    public final SharedPreferences prefs;
    public final Runnable changeCallback;

    public SharedPrefsCache(SharedPreferences sharedpreferences, Runnable runnable)
    {
        SharedPrefsCache sharedprefscache = this;
        changeListener = (preferences, s) -> {
            synchronized(sharedprefscache.lock)
            {
                // Cleared under the same lock getValue uses to reload, so a reload cannot be
                // overwritten by a stale snapshot.
                sharedprefscache.cachedValues = null;
                sharedprefscache.changeCallback.run();
            }
            synchronized(sharedprefscache)
            {
                Iterator iterator = sharedprefscache.listeners.iterator();
                // any registered listener ends in a NullPointerException
                if(iterator.hasNext())
                {
                    ListenerCasts.cast(iterator.next());
                    throw null;
                }
            }
        };
        lock = new Object();
        listeners = new ArrayList();
        prefs = sharedpreferences;
        changeCallback = runnable;
        // Registration comes last, so a change event cannot arrive before lock, listeners and
        // changeCallback are set.
        sharedpreferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public static SharedPreferences openPreferences(Context context, String s)
    {
        // Disk reads are allowed only for this call and the previous thread policy is restored in
        // finally.
        StrictMode.ThreadPolicy threadpolicy = StrictMode.allowThreadDiskReads();
            try {
            if(!s.startsWith("direct_boot:")) 
                return SharedPreferencesFactory.getSharedPreferences(context, s, 0, PreferenceSource.DEFAULT);
            Context context1 = context;
            if(DirectBootUtils.supportsDirectBoot())
                context1 = context.createDeviceProtectedStorageContext();
            // 12 is the length of "direct_boot:", so "direct_boot:settings" opens "settings", from
            // device-protected storage when supported.
            return SharedPreferencesFactory.getSharedPreferences(context1, s.substring(12), 0, PreferenceSource.DEFAULT);
               }
            finally {
               StrictMode.setThreadPolicy(threadpolicy);

                }
    }

    public static SharedPrefsCache getInstance(Context context, String s, Runnable runnable)
    {
        // Returns null for a name without the direct boot prefix while the user is still locked on
        // a device that supports direct boot.
        if(DirectBootUtils.supportsDirectBoot() && !s.startsWith("direct_boot:") && !DirectBootUtils.isUserUnlocked(context))
            return null;
        
        SharedPrefsCache sharedprefscache;
        // Same monitor as the static synchronized clearInstances. The runnable is used only when
        // the instance is first created; later callers get the first callback.
        synchronized(SharedPrefsCache.class) {
        	Map map = instances;
			sharedprefscache = (SharedPrefsCache)map.get(s);
		    if(sharedprefscache == null)
		    {
		        sharedprefscache = new SharedPrefsCache(openPreferences(context, s), runnable);
		        map.put(s, sharedprefscache);
		    }
		}
		return sharedprefscache;
	}

    public static synchronized void clearInstances()
    {
        for(Iterator iterator = instances.values().iterator(); iterator.hasNext();)
        {
            SharedPrefsCache sharedprefscache = (SharedPrefsCache)iterator.next();
            sharedprefscache.prefs.unregisterOnSharedPreferenceChangeListener(sharedprefscache.changeListener);
        }

        instances.clear();
    }

    @Override
    public final Object getValue(String key)
    {
        Map map;
        Object obj;
        map = cachedValues;
        obj = null;
        // Double-checked: the volatile field is read once into a local, then re-read under the
        // lock so only one thread calls getAll.
        if(map == null)
        {
            synchronized(lock)
            {
                map = cachedValues;
               
                if(map == null)
                {
                    StrictMode.ThreadPolicy threadpolicy = StrictMode.allowThreadDiskReads();
                    try
                    {
                        map = prefs.getAll();
                        cachedValues = map;
                    }
                    finally
                    {
                        StrictMode.setThreadPolicy(threadpolicy);
                    }
                }
            }
        } 
     
                    	// Returns null for a key with no stored value.
                    	if(map != null)
         obj = map.get(key);
        return obj;
    }
}
