/*
 * Provider that builds a new DefaultScheduler on each get, pulling an executor, event store,
 * listener, config and uploader from five suppliers.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class SchedulerFactory implements AmProvider {
  public final Supplier2 executorProvider;
  public final Supplier2 storeProvider;
  public final Supplier2 clockProvider;
  public final Supplier2 configProvider;
  public final Supplier2 uploaderProvider;

  public SchedulerFactory(
      Supplier2 executorProvider,
      Supplier2 storeProvider,
      Supplier2 clockProvider,
      Supplier2 configProvider,
      Supplier2 uploaderProvider) {
    this.executorProvider = executorProvider;
    this.storeProvider = storeProvider;
    this.clockProvider = clockProvider;
    this.configProvider = configProvider;
    this.uploaderProvider = uploaderProvider;
  }

  public static SchedulerFactory create(
      Supplier2 executorProvider,
      Supplier2 storeProvider,
      Supplier2 clockProvider,
      Supplier2 configProvider,
      Supplier2 uploaderProvider) {
    return new SchedulerFactory(
        executorProvider, storeProvider, clockProvider, configProvider, uploaderProvider);
  }

  /**
   * Builds the scheduler directly from already-resolved dependencies, without going through the
   * suppliers.
   */
  public static DefaultScheduler newInstance(
      Executor executor, EventBackend store, TaskEventListener listener, Source config, WorkUploader uploader) {
    return new DefaultScheduler(executor, store, listener, config, uploader);
  }

  @Override
  public DefaultScheduler get() {
    // Each supplier is called again on every get, and this factory caches nothing. The value from
    // clockProvider is passed as the TaskEventListener argument. A supplier that returns the wrong
    // type causes a ClassCastException here.
    return newInstance(
        (Executor) executorProvider.get(),
        (EventBackend) storeProvider.get(),
        (TaskEventListener) clockProvider.get(),
        (Source) configProvider.get(),
        (WorkUploader) uploaderProvider.get());
  }
}
