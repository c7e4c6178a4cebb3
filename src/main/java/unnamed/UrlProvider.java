package unnamed;

import android.content.Context;

/** The Wi-Fi data upload URL. */
public abstract class UrlProvider {
    public static String getUploadUrl(Context context) {
        return PhoneConstants.primaryUrl;
    }
}
