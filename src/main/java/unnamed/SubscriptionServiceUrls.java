package unnamed;

import com.symelio.entitlement.data.ManageSubscriptionRequest;
import com.pelvatix.mips.eap.data.SpcQuerySimSignUpActionResult;

/** The carrier's sign-up web page for a companion subscription: posted as a form with SPC's data. */
public abstract class SubscriptionServiceUrls {
    public static String contentType() {
        return "application/x-www-form-urlencoded";
    }

    public static String buildUrlData(ManageSubscriptionRequest request, SpcQuerySimSignUpActionResult signUp,
                                      DeviceIdentities.SimIdentity sim) {
        return signUp.getSignUpPostData();
    }
}
