/*
 * Holds a process-wide, replaceable clock. getInstance installs a provider that reads
 * System.currentTimeMillis when none is set, including after setInstance(null), and setInstance
 * swaps the provider for all later callers.
 */
package com.dorrotro.android.client.utils;

public class TimeProviderManager {
  public static ITimeProvider provider;

  public static synchronized ITimeProvider getInstance() {
    if (provider == null) {
      setInstance(new DefaultTimeProvider());
    }
    return provider;
  }

  public static void setInstance(ITimeProvider provider) {
    TimeProviderManager.provider = provider;
  }

  static public class DefaultTimeProvider implements ITimeProvider {
    @Override
    public long getCurrentTime() {
      return System.currentTimeMillis();
    }
  }

  public interface ITimeProvider {
    long getCurrentTime();
  }
}
