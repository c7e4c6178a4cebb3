/*
 * Reads and writes the server token and base URL in preferences under fixed keys. The URL falls
 * back to a string resource and the token to null.
 */
package unnamed;

import android.content.Context;
import android.webkit.URLUtil;

/**
 * Utility class to work with server settings: server url and server token
 */
public abstract class ServerSettings {
    public static final String defaultToken = null;

    public static String getServerToken(Context context){
        return Prefs.getStringOrDefault("app_server_token", defaultToken, context);
    }

    public static synchronized String getServerUrl(Context context){
        String defaultUrl = context.getResources().getString(AppStringIds.server_base_url_default);
        String baseUrl = Prefs.getStringOrDefault("app_server_url", defaultUrl, context);
        // A null that comes back from Prefs is also replaced by the resource default.
        if (baseUrl == null){
            baseUrl = defaultUrl;
        }
        return baseUrl;
    }

    public static boolean hasServerToken(Context context){
        return getServerToken(context) != null;
    }

    public static void setServerToken(Context context, String token){
        Prefs.putString("app_server_token", token, context);
    }

    public synchronized static boolean setServerUrl(Context context, String serverUrl){
        // Only http and https URLs are stored; any other value is rejected and false is returned.
        if (URLUtil.isNetworkUrl(serverUrl)) {
            Prefs.putString("app_server_url", serverUrl, context);
            return true;
        }else{
            return false;
        }
    }

    public static void clearServerToken(Context context) {
        // Stores null, the same value defaultToken holds.
        Prefs.putString("app_server_token", null, context);
    }

}
