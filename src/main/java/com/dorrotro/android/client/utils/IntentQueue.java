/*
 * Owns a shared executor whose pool size follows the count of active requests. startRequest
 * increments the count and resizes the pool to match, warning when more than one request is
 * active. finishRequest only decrements the count, so the pool shrinks at the next startRequest.
 */
package com.dorrotro.android.client.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IntentQueue {
  public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1,
                                                                            1,
                                                                            60L,
                                                                            TimeUnit.SECONDS,
                                                                            new LinkedBlockingQueue<>());
  public static int activeRequests = 0;

  public static ThreadPoolExecutor getExecutor() {
    return executor;
  }

  public static void startRequest() {
    if (++activeRequests > 1) {
      Logger.w("IntentQueue", activeRequests + " concurrently active requests");
    }

    if (executor.getCorePoolSize() != activeRequests) {
      Logger.w("IntentQueue", "Setting Pool Size to " + activeRequests);

      // Size the pool to the number of active requests.
      // The maximum may never be below the core size, so a growing pool raises it first.
      if (activeRequests > executor.getMaximumPoolSize()) {
        executor.setMaximumPoolSize(activeRequests);
        executor.setCorePoolSize(activeRequests);
      } else {
        // When shrinking, the core size is lowered first, since core may never exceed maximum;
        // going from 3 to 2 sets core to 2, then maximum to 2.
        executor.setCorePoolSize(activeRequests);
        executor.setMaximumPoolSize(activeRequests);
      }
    }
  }

  public static void finishRequest() {
    activeRequests -= 1;
  }
}
