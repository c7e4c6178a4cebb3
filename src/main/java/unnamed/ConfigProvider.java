package unnamed;

import com.google.firebase.FirebaseApp;

/**
 * The app's push configuration. getConfig().getSenderId() is the FCM sender (project number) of
 * the default Firebase app, which the MMG registration asks its token for; it throws when Firebase
 * is not set up on this device (no default app).
 */
public class ConfigProvider {
    private static final ConfigProvider INSTANCE = new ConfigProvider();

    public static ConfigProvider getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return new Config(FirebaseApp.getInstance().getOptions().getGcmSenderId());
    }

    public static class Config {
        private final String senderId;

        Config(String senderId) {
            this.senderId = senderId;
        }

        public String getSenderId() {
            return senderId;
        }
    }
}
