package com.dorrotro.android.passportsdksvc;

import androidx.activity.OnBackPressedCallback;

class PassportSDKIntentActivity$1 extends OnBackPressedCallback {
    public PassportSDKIntentActivity$1() {
        super(true);
    }

    // Back presses are swallowed while the request is running
    @Override
    public void handleOnBackPressed() {}
}
