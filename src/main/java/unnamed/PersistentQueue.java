package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Queue of strings kept in memory and saved to SharedPreferences as one string with each item
 * followed by the separator.
 */
public final class PersistentQueue {

  public final SharedPreferences prefs;

  public final String key;

  public final String separator;

  public final ArrayDeque<String> items;

  public final Executor executor;

  /**
   * Read here without holding the items lock; it is never set to true in this class, so every
   * persist request schedules a new write.
   */
  public boolean persistScheduled = false;

  public PersistentQueue(SharedPreferences preferences, String key, String itemSeparator,
                          Executor executor) {
    this.prefs = preferences;
    this.key = key;
    this.separator = itemSeparator;
    this.items = new ArrayDeque<>();
    this.executor = executor;
  }

  /**
   * @param preferences where to read data
   * @param key         key to load
   * @param separator   the separator for fields
   * @param executor    where to issue actual work to
   */
  public static PersistentQueue create(SharedPreferences preferences, String key, String separator,
                                       Executor executor) {
    PersistentQueue pQueue = new PersistentQueue(preferences, key, separator, executor);
    pQueue.load();
    return pQueue;
  }

  /**
   * If persistence was requested, schedules a write.
   *
   * @param persistCalled persistence requested from caller
   * @return the value of {@code persistCalled}.
   */
  public final boolean maybePersist(boolean persistCalled) {
    if (persistCalled && !persistScheduled) {
      schedulePersist();
    }
    return persistCalled;
  }

  /**
   * Loads the queue from {@link SharedPreferences}.
   */
  public final void load() {
    synchronized (items) {
      items.clear();
      String values = prefs.getString(key, "");
      // A stored value lacking the separator is treated as an empty queue, because serialize
      // always ends each item with the separator.
      if (TextUtils.isEmpty(values) || !values.contains(separator)) {
        return;
      }
      // The -1 limit keeps trailing empty strings; they are skipped below. Note that split takes
      // the separator as a regular expression.
      String[] data = values.split(separator, -1);
      if (data.length == 0) {
        Log.e("FirebaseMessaging",
            "Corrupted queue. Please check the queue contents and item separator provided");
      }

      for (String value : data) {
        if (TextUtils.isEmpty(value)) {
          continue;
        }
        items.add(value);
      }
    }
  }

  /**
   * Get the item in the queue, without removing it.
   *
   * @return the item from the queue
   */
  public String peek() {
    synchronized (items) {
      return items.peek();
    }
  }

  /**
   * Removes a specified item from the store.
   * 
   * @param obj the item to remove from the queue
   * @see Collection#remove(Object)
   */
  public boolean remove(Object obj) {
    synchronized (items) {
      return maybePersist(items.remove(obj));
    }
  }

  /**
   * Iterates without taking the lock, so callers must hold the items lock. For "a","b" with
   * separator "," the result is "a,b,".
   */
  public String serialize() {
    StringBuilder sb = new StringBuilder();
    for (String item : items) {
      sb.append(item);
      sb.append(separator);
    }
    return sb.toString();
  }

  public final void persist() {
    synchronized (items) {
      // commit() writes synchronously, and is fine here because persist runs on the executor
      // rather than the caller's thread.
      prefs.edit()
          .putString(key, serialize())
          .commit();
    }
  }

  public final void schedulePersist() {
    executor.execute(() -> persist());
  }
}
