/*
 * Lazily created, synchronized shared map from integer keys to strings, where take reads and
 * removes an entry in one step.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class KeyedStringCache {

    /***
     * Singleton map of strings keyed by integer; a null key is stored as -1.
     */

    public static KeyedStringCache instance = null;
    public final Map<Integer, String> entries;

    public KeyedStringCache(){
        entries = new HashMap<>();
    }

    public static synchronized KeyedStringCache getInstance() {
        if (instance == null) {
            instance = new KeyedStringCache();
        }

        return instance;
    }

    public synchronized void clear(){
        entries.clear();
    }

    public synchronized void remove(Integer key){
        // A null key is mapped to -1, so null and -1 address the same entry.
        entries.remove(key == null ? -1 : key);
    }

    public synchronized String take(Integer key){
        return entries.remove(key == null ? -1 : key);
    }

    /**
     * Storing a null value removes the key instead, so the map never holds null values.
     */
    public synchronized void put(Integer key, String value){
        key = key == null ? -1 : key;
        if(value == null){
            entries.remove(key);
        }else{
            entries.put(key, value);
        }
    }
}
