package unnamed;

import android.content.Context;

/**
 * The device's registration with the messaging server: the FCM token to register, and the token
 * the server has taken.
 */
public abstract class RegistrationManager {
    private static final String TAG = "RegistrationManager";

    /** The newest FCM token, sent by the next registration. */
    public static String getToken(Context context) {
        return Prefs.getString("fcm_token", context);
    }

    /** The token the server last registered; null before the first registration succeeds. */
    public static String getRegisteredToken(Context context) {
        return Prefs.getString("registered_token", context);
    }

    /** The device is known to the server by its registered token. */
    public static String getRegistrationId(Context context) {
        return getRegisteredToken(context);
    }

    public static void setRegisteredToken(Context context, String token) {
        Prefs.putString("registered_token", token, context);
    }

    /** Keeps the new token and schedules its registration with the server. */
    public static void reregister(Context context, String token) {
        Prefs.putString("fcm_token", token, context);
        FcmLogger.info(TAG, "reregister");
        JobScheduler2.getInstance(context).scheduleJobDefault(JobType.REGISTRATION, 0L);
    }
}
