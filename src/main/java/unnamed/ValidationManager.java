package unnamed;

import android.content.Context;

/** Caller and identity checks of the login client's identity operations. */
public class ValidationManager {

    private static final ValidationManager instance = new ValidationManager();

    public static ValidationManager getInstance() {
        return instance;
    }

    /** Drops the SIM identity data kept for the EapIdentity feature (its tokens and entitlement records). */
    public void clearEapIdentity(Context context) {
        AccountTokenStore.getInstance().deleteAllUserData(context);
    }
}
