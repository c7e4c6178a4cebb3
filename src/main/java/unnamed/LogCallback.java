/*
 * Callback receiving an event name, packet type, error, raw bytes and parsed packet.
 */
package unnamed;

import java.util.Map;

public interface LogCallback {

  void log(
    String event,
    int packetType,
    Throwable error,
    byte[] rawData,
    Map parsedPacket
  );
}
