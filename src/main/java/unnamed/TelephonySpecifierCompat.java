package unnamed;

import android.net.TelephonyNetworkSpecifier;

/** The builder of the subscription's network specifier (TelephonyNetworkSpecifier, API 30), for NetworkSelector. */
public abstract class TelephonySpecifierCompat {
    public static TelephonyNetworkSpecifier.Builder newBuilder() {
        return new TelephonyNetworkSpecifier.Builder();
    }
}
