/*
 * Forwards each log event to the EventLogger's handleLogEvent. It pairs the event's level,
 * exception and bytes with the tag and result callback fixed at construction.
 */
package unnamed;

import java.util.Map;

public final class ResultCallbackAdapter implements LogEventListener {
  public final String tag;
  public final ResultCallback callback;
  public final EventLogger logger;

  public ResultCallbackAdapter(EventLogger logger, String tag, ResultCallback callback) {
    this.tag = tag;
    this.callback = callback;
    this.logger = logger;
  }

  @Override
  public void onLogEvent(String message, int level, Throwable exception, byte[] eventBytes, Map customContext) {
    logger.handleLogEvent(tag, level, exception, eventBytes, callback);
  }
}
