package com.dorrotro.android.passportsdksvc;

import unnamed.EnabledBackPressedCallback;

class PassportSDKIntentActivity$1 extends EnabledBackPressedCallback {
    public PassportSDKIntentActivity$1() {
        super(true);
    }

    // Back presses are swallowed while the request is running
    @Override
    public void handleOnBackPressed() {}
}
