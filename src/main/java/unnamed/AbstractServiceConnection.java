/*
 * Base type that is both a client of ServiceApi and an Android ServiceConnection.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class AbstractServiceConnection implements ServiceApi.Client, ServiceConnection {
}
