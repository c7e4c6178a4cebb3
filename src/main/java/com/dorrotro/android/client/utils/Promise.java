/*
 * Chains callbacks on one settled outcome: resolve or reject settles a promise, and then or error
 * attaches a single listener and returns the next promise in the chain. All delivery runs on the
 * main looper, and a call from any other thread blocks on a semaphore until that work finishes. An
 * outcome whose state does not match the listener's type passes unchanged to next.
 */
package com.dorrotro.android.client.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Semaphore;

public class Promise {

  public Listener listener;
  public Type type;
  public Promise next;
  public final Handler handler;
  public Type state;
  public Object value;
  // Set on the main looper once the settled outcome has been passed to the listener and next.
  private boolean handled;

  public enum Type {None, Then, Error};

  public Promise() {
    this.handler = new Handler(Looper.getMainLooper());
    this.state = Type.None;
  }

  public void resolve(final Object value) {
    set(value, Type.Then);
  }

  public void reject(final Object value) {
    set(value, Type.Error);
  }

  /**
   * Settling twice throws. On the main thread the runnable runs inline and releases its permit
   * before acquire, so the wait returns at once.
   */
  private void set(final Object value, final Type state) {
    if (this.state != Type.None) {
      throw new IllegalStateException("Promise is already settled");
    }
    this.state = state;
    this.value = value;
    final HandleListenerRunnable runnable = new HandleListenerRunnable();
    if(Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      handler.post(runnable);
    }
    try {
      runnable.semaphore.acquire();
    } catch (InterruptedException ex) {
      throw new IllegalStateException("Problem during wait", ex);
    }
  }

  public interface Listener {
    @Nullable Object onDone(Object object) ;
  }

  public Promise then(@Nullable Listener listener) {
    return add(listener, Type.Then);
  }

  public Promise error(@NonNull Listener listener) {
    return add(listener, Type.Error);
  }

  /**
   * Each promise holds at most one listener. If this promise is still unsettled, the pass below
   * forwards state None, so next stays unsettled and delivery waits for set; if it is already
   * settled, the listener fires now.
   */
  private Promise add(@NonNull Listener listener, @NonNull Type type) {
    if(next != null) {
      throw new IllegalStateException("Listener must be added at end of chain");
    }
    this.listener = listener;
    this.type = type;
    next = new Promise();
    final HandleListenerRunnable runnable = new HandleListenerRunnable();
    if(Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      handler.post(runnable);
    }
    try {
      runnable.semaphore.acquire();
    } catch (InterruptedException ex) {
      throw new IllegalStateException("Problem during wait", ex);
    }
    return next;
  }

  public class HandleListenerRunnable implements Runnable {

    public final Semaphore semaphore;

    public HandleListenerRunnable() {
      this.semaphore = new Semaphore(0,true);
    }

    public void run() {
      try {
        if (state != Type.None && next != null) {
          // Once a settled promise that has a next has delivered, later passes from set or add
          // return early, so the listener fires only once.
          if (handled) {
            return;
          }
          handled = true;
        }
        Object out = value;
        if (type == state) {
          out = listener.onDone(value);
          if (out instanceof Promise) {
            linkTail((Promise)out);
            return;
          }
        }
        if (next != null) {
          next.set(out, state);
        }
      } finally {
        // Released in finally so a blocked caller wakes even when a listener throws.
        semaphore.release();
      }
    }
  }

  // Forwards the outcome of the given promise chain's tail to this promise's next
  public final void linkTail(@NonNull Promise promise) {
    // Walks to the last promise of the given chain; its then-promise passes a rejection through
    // untouched to the error listener, so next receives either outcome.
    Promise p = promise;
    while(p.next != null) {
      p = p.next;
    }
    p.then((Object object) -> {
      next.resolve(object);
      return object;
    }).error((Object object) -> {
      next.reject(object);
      return object;
    });
  }
}
