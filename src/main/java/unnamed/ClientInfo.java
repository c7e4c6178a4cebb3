/*
 * An abstract view of an app id, a context and two cache stores. create builds a ClientInfoImpl
 * from the four arguments.
 */
package unnamed;

import android.content.Context;

public abstract class ClientInfo {
    public static ClientInfo create(Context context, CacheStore opt1, CacheStore opt2, String cookie) {
        return new ClientInfoImpl(context, opt1, opt2, cookie);
    }

    public abstract String getAppId();

    public abstract Context getContext();

    public abstract CacheStore getPrimaryEndpoint();

    public abstract CacheStore getSecondaryEndpoint();
}
