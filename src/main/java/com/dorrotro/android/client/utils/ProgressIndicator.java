/*
 * Counts operations in progress and publishes one busy flag to a shared sink, so nested work shows
 * and hides progress once. While suspended the count still changes but nothing is published;
 * suspend and resume publish the flag that matches the current count.
 */
package com.dorrotro.android.client.utils;

import unnamed.ResultSink;

public class ProgressIndicator {

  public static ProgressIndicator instance;
  public final ResultSink liveData = new ResultSink();
  public int counter = 0;
  public boolean suspended = false;

  public ResultSink getLiveData() {
    return liveData;
  }

  public static synchronized ProgressIndicator getInstance() {
    if (instance == null) {
      instance = new ProgressIndicator();
    }
    return instance;
  }

  public void incCounter() {
    synchronized (this) {
      counter++;
      // Example: inc, inc publishes TRUE once; dec publishes nothing; the second dec publishes
      // FALSE.
      if (counter == 1 && !suspended) {
        liveData.setValue(Boolean.TRUE);
      }
    }
  }

  public void decCounter() {
    synchronized (this) {
      // Every decCounter must pair with an earlier incCounter.
      if (counter == 0) {
        throw new IllegalStateException("Counter cannot be decremented");
      }
      counter--;
      if (counter == 0 && !suspended) {
        liveData.setValue(Boolean.FALSE);
      }
    }
  }

  public void suspend() {
    synchronized (this) {
      if (!suspended) {
        suspended = true;
        if (counter > 0) {
          liveData.setValue(Boolean.FALSE);
        }
      }
    }
  }

  public void resume() {
    synchronized (this) {
      if (suspended) {
        suspended = false;
        if (counter > 0) {
          liveData.setValue(Boolean.TRUE);
        }
      }
    }
  }
}
