package unnamed;

import android.telephony.TelephonyManager;

import com.google.firebase.FirebaseApp;

/**
 * What an SPC authentication needs from its caller: the SIM's TelephonyManager and its rate-limit key
 * (subscription id). getInstance() is the app's push configuration, which the MMG registration reads.
 */
public interface ConfigProvider {
    int getRateLimitKey();

    TelephonyManager getTelephonyManager();

    static Push getInstance() {
        return Push.INSTANCE;
    }

    /**
     * getConfig().getSenderId() is the FCM sender (project number) of the default Firebase app, which
     * the MMG registration asks its token for; it throws when Firebase is not set up on this device.
     */
    class Push {
        private static final Push INSTANCE = new Push();

        public Config getConfig() {
            return new Config(FirebaseApp.getInstance().getOptions().getGcmSenderId());
        }
    }

    class Config {
        private final String senderId;

        Config(String senderId) {
            this.senderId = senderId;
        }

        public String getSenderId() {
            return senderId;
        }
    }
}
