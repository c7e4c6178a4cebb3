/*
 * Single-method callback that links a Messenger to a ServiceConnection.
 */
package unnamed;

import android.content.ServiceConnection;
import android.os.Messenger;

public interface MessengerConnector {

  void connect(Messenger messenger, ServiceConnection connection);
}
