package unnamed;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory for the diagnostics servers: the platform's, which trusts the device's CA
 * store. Null when the platform gives none.
 */
public abstract class SslFactoryProvider {
    public static SSLSocketFactory getSslSocketFactory(Context context) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
