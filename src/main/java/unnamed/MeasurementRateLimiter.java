/*
 * Rate-limits measurement reports through one shared instance, built once from a Store that
 * supplies the context and clock. sendThrottledReport drops any call made within MIN_INTERVAL of
 * the last recorded send; otherwise it records the time and logs one result item through the
 * telemetry client.
 */
package unnamed;

import android.content.Context;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends a measurement report at most once per MIN_INTERVAL.
 */
public final class MeasurementRateLimiter {

  public static final Duration MIN_INTERVAL = Duration.ofMinutes(30);

  public final TelemetryClient client;
  public final Store clock;
  /**
   * -1 means no report has been sent yet, so the first call is never throttled.
   */
  public final AtomicLong lastReportTime = new AtomicLong(-1);

  public static MeasurementRateLimiter instance;

  /**
   * The clock argument matters only on the first call; later calls return the existing instance
   * and ignore it.
   */
  public static synchronized MeasurementRateLimiter getInstance(Store clock) {
    if (instance == null) {
      instance = new MeasurementRateLimiter(clock.getContext(), clock);
    }
    return instance;
  }

  public MeasurementRateLimiter(Context context, Store clock) {
    client =
        TelemetryClients.create(
            context,
            TelemetryOptions.builder()
                .setApi("measurement:api")
                .build());
    this.clock = clock;
  }

  public synchronized void sendThrottledReport(
      int eventId,
      int eventType,
      long eventDurationMs,
      long samplingIndex,
      int adoptionSource) {
    final long currentTime = clock.getClock().now();
    // The check is inclusive: with a last send at 0, a call at 1,800,000 ms returns here and one
    // at 1,800,001 ms sends.
    if (lastReportTime.get() != -1
        && currentTime - lastReportTime.get() <= MIN_INTERVAL.toMillis()) {
      return;
    }

    // Recorded before logging so the window starts at once; the completion listener later writes
    // the same value again.
    lastReportTime.set(currentTime);
    // The reported event code is fixed; eventId is not sent.
    client
        .log(
            new ResultList(
                0,
                Arrays.asList(
                    new ResultItem(
                        36301,
                        eventType,
                        0,
                        eventDurationMs,
                        samplingIndex,
                        null,
                        null,
                        0,
                        adoptionSource))))
        .addListener(x -> lastReportTime.set(currentTime));
  }
}
