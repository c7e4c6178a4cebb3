package com.pelvatix.mips.eap.data;

/**
 * SPC action result with the URL and post data for the device's sign-up.
 */
public class SpcQuerySimSignUpActionResult extends SpcActionResult {
    /**
     * URL and post data for the sign-up page; note the constructor takes the URL first.
     */
    public final String signUpUrl;
    public final String signUpPostData;

    public SpcQuerySimSignUpActionResult(int requestId, StatusCode statusCode, int statusCodeInt, String signUpUrl, String signUpPostData) {
        super(requestId, statusCode, statusCodeInt);

        this.signUpPostData = signUpPostData;
        this.signUpUrl = signUpUrl;
    }

    public String getSignUpPostData() {
        return signUpPostData;
    }

    public String getSignUpUrl() {
        return signUpUrl;
    }
}
