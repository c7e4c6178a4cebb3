/*
 * Passes host lifecycle events on to tagged callbacks: each lifecycle method records a numeric
 * state, then calls the matching hook on every registered HostContext. Tags are unique and also
 * key each callback's sub-bundle when state is saved and restored. The recorded state lets
 * addCallback tell whether the host is past initialization and needs a catch-up posted to the main
 * looper.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;

public final class LifecycleCallbackHolder {
  /**
   * The only comparison made here is against STATE_INITIALIZED, so the other values matter only to
   * readers of getState.
   */
  private static final int STATE_INITIALIZED = 0;
  private static final int STATE_STATE_RESTORED = 1;
  private static final int STATE_ACTIVITY_CREATED = 2;
  private static final int STATE_STARTED = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_RESUMED = 5;
  public final Map<String, HostContext> callbacks =
      Collections.synchronizedMap(new ArrayMap<>());
  public int state = STATE_INITIALIZED;

  public Bundle savedState;

  public static int getState(LifecycleCallbackHolder holder) {
    return holder.state;
  }

  public static Bundle getSavedState(LifecycleCallbackHolder holder) {
    return holder.savedState;
  }

  public final <T extends HostContext> T getCallback(String tag, Class<T> type) {
    Object value = callbacks.get(tag);
    // Returns null when no callback has the tag; a callback stored under the tag but of another
    // type makes cast throw ClassCastException.
    return type.cast(value);
  }

  public final void addCallback(String tag, HostContext callback) {
    // A second add under the same tag throws rather than replacing the first callback.
    if (callbacks.containsKey(tag)) {
      throw new IllegalArgumentException(
          "LifecycleCallback with tag " + tag + " already added to this fragment.");
    }

    callbacks.put(tag, callback);
    // Callbacks added after the host has started are brought up to date on the main thread.
    if (state > STATE_INITIALIZED) {
      Handler2 handler = new Handler2(Looper.getMainLooper());
      handler.post(new CallbackStartTask(this, callback, tag));
    }
  }

  public final void dump(String name, FileDescriptor fd, PrintWriter oplog, String[] args) {
    for (HostContext callback : callbacks.values()) {
      callback.dump(name, fd, oplog, args);
    }
  }

  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    for (HostContext callback : callbacks.values()) {
      callback.onActivityResult(requestCode, resultCode, data);
    }
  }

  public final void restoreState(Bundle savedInstanceState) {
    state = STATE_STATE_RESTORED;
    savedState = savedInstanceState;
    for (Map.Entry<String, HostContext> stringHostContextEntry : callbacks.entrySet()) {
      // Each callback gets only the sub-bundle stored under its own tag, or null when there is no
      // saved state or nothing was saved for that tag.
      Bundle s =
          savedState != null ? savedState.getBundle(stringHostContextEntry.getKey()) : null;
      stringHostContextEntry.getValue().onRestoreState(s);
    }
  }

  public final void resume() {
    state = STATE_RESUMED;
    for (HostContext callback : callbacks.values()) {
      callback.onResume();
    }
  }

  public final void start() {
    state = STATE_STARTED;
    for (HostContext callback : callbacks.values()) {
      callback.onStart();
    }
  }

  public final void saveState(Bundle outState) {
    if (outState == null) {
      return;
    }
    for (Map.Entry<String, HostContext> stringHostContextEntry : callbacks.entrySet()) {
      // A fresh bundle for each callback keeps their keys apart; restoreState reads it back under
      // the same tag.
      Bundle savedState = new Bundle();
      stringHostContextEntry.getValue().onSaveState(savedState);
      outState.putBundle(stringHostContextEntry.getKey(), savedState);
    }
  }

  public final void activityCreated() {
    state = STATE_ACTIVITY_CREATED;
    for (HostContext callback : callbacks.values()) {
      callback.onActivityCreated();
    }
  }

  public final void pause() {
    state = STATE_PAUSED;
    for (HostContext callback : callbacks.values()) {
      callback.onPause();
    }
  }


}
