package unnamed;

import android.content.Context;

/**
 * Where the self-update profile is downloaded from.
 */
public abstract class ProfileSource {
    public static String profileUrl = "https://mobile.example/SSFGateway/mvs/selfupdate/profile";

    public static String getProfileUrl(Context context) {
        return profileUrl;
    }
}
