/*
 * Routes failed events that the filter does not match into a CompletionSource as a TimeRange, and
 * passes reported exceptions to the same sink.
 */
package unnamed;

public class ErrorRoutingListener implements ErrorHandler {
  public final EventFilter filter;
  public final CompletionSource sink;

  public ErrorRoutingListener(EventFilter filter, CompletionSource sink) {
    this.filter = filter;
    this.sink = sink;
  }

  @Override
  public boolean accept(Event event) {
    // Returns true only when the event was consumed; successful or filtered events return false.
    if (event.isFailed() && !this.filter.matches(event)) {
      this.sink.complete(TimeRange.builder()
              .setName(event.getName())
              .setEnd(event.getEnd())
              .setStart(event.getStart())
              .build());
      return true;
    }

    return false;
  }

  @Override
  public boolean onError(Exception exception) {
    this.sink.setException(exception);
    return true;
  }
}
