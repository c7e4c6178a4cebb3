/*
 * Shows the fingerprint UI for one register or authenticate request and hands the outcome to
 * ActivityInOutParams before finishing. onCreate reads the action, prompt, fallback and
 * lock-screen options from the Intent. It takes the Signature from the incoming
 * FpMatcher.AuthCallback and attaches a FingerprintFragment built around it. Back press, timeout,
 * lockout, lock screen and pause each end through finishWithResult, which wraps the result in an
 * FpMatcher.FpResult. An InactivityTimer runs between onResume and onPause and ends the activity
 * with TIMEOUT through onTimeOut.
 */
package com.dorrotro.android.client.asm.authui.fps;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.dorrotro.android.client.asm.sdk.IMatcher;
import com.dorrotro.android.client.utils.ActivityInOutParams;
import com.dorrotro.android.client.utils.AppSDKConfig;
import com.dorrotro.android.client.utils.ITimeoutListener;
import com.dorrotro.android.client.utils.InactivityTimer;
import com.dorrotro.android.client.utils.Logger;
import com.dorrotro.android.client.utils.ShowWhenLocked;
import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

import java.security.Signature;

import androidx.appcompat.app.AppCompatActivity;
import androidx.activity.OnBackPressedCallback;
import unnamed.FingerprintFragment;
import unnamed.LayoutIds;
import unnamed.StringIds2;

public class FpActivity extends AppCompatActivity implements ITimeoutListener {
    public static final int DEFAULT_VALUE = 0;
    public InactivityTimer inactivityTimer;
    public String transText = null;
    /**
     * Set once the window is attached and never cleared here, so any onPause after that ends the
     * activity unless showWhenLocked is set.
     */
    public boolean paused = false;
    public FpActivity.Action action;
    public Signature signature;
    public String fallbackText = null;
    public String promptText = null;
    /**
     * From the KEY_SHOW_WHEN_LOCKED extra; when true the activity may show over the lock screen,
     * and neither onPause nor onResume closes it for being locked.
     */
    public boolean showWhenLocked = false;

    public final void showAuthFragment() {
        Logger.d("FpActivity", "showAuthenticationFragment");
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a fragment already added under FPSFragment, so a second call, for example after
        // the permission result, updates that fragment instead of adding another.
        FingerprintFragment fpsFragment = (FingerprintFragment) fm.findFragmentByTag("FPSFragment");
        if (fpsFragment == null) {
            fpsFragment = new FingerprintFragment();
            fm.beginTransaction().add(fpsFragment, "FPSFragment").commit();
        }
        // Each call hands the fragment a fresh CryptoObject around the same Signature.
        fpsFragment.setCryptoObject(new FingerprintManager.CryptoObject(this.signature));
        // Prompt precedence is a non-empty KEY_PROMPT_TEXT, then the register default, then the
        // transaction default when transText is non-null, else the sign-in default; fallback text
        // is applied only in the sign-in case.
        if (this.promptText != null && !this.promptText.isEmpty()) {
            fpsFragment.setPromptText(promptText);
        } else if (FpActivity.Action.REGISTER.equals(this.action)) {
            fpsFragment.setPromptText(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_FIDO_VIEW, "method_message_register", StringIds2.nnl_asmsdk_uaf_reg_default_prompt));
        } else if (this.transText != null) {
            fpsFragment.setPromptText(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_transaction", StringIds2.nnl_asmsdk_uaf_trans_default_prompt));
        } else {
            fpsFragment.setPromptText(UiConfig.getText(getApplicationContext(), UIConfigTags.LEVELS_METHODS_VIEW, "method_message_sign_in", StringIds2.nnl_asmsdk_uaf_auth_default_prompt));
            if (this.fallbackText != null) {
                fpsFragment.setFallbackText(this.fallbackText);
            }
        }
    }

    public final boolean isDeviceLocked() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    public final boolean isShowWhenLocked() {
        return this.showWhenLocked;
    }

    public enum Action {REGISTER, AUTHENTICATE, ACTION_MAX}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Timeout length comes from the SDK config's inactivityTimeout; the timer is created here
        // but started only in onResume.
        this.inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());

        this.fallbackText = this.getIntent().getStringExtra("KEY_FALLBACK_TEXT");
        this.promptText = this.getIntent().getStringExtra("KEY_PROMPT_TEXT");

        if (this.getIntent().getBooleanExtra("KEY_SHOW_WHEN_LOCKED", false)) {
            showWhenLocked = true;
            ShowWhenLocked.enable(this);
        }

        setContentView(LayoutIds.nnl_asm_native_fps_activity_main);

        // Process Intent params
        Intent inIntent = this.getIntent();

        // Nothing below runs unless ActivityInOutParams accepts this activity's incoming
        // parameters.
        if (ActivityInOutParams.onActivityCreate(this)) {
            // FPS_ACTION must be an Action ordinal from 0 to 2, and any other value throws
            // ArrayIndexOutOfBoundsException; a missing extra defaults to ACTION_MAX, which
            // returns before any fragment is added.
            this.action = Action.values()[inIntent.getIntExtra("FPS_ACTION", Action.ACTION_MAX.ordinal())];
            if (this.action.equals(Action.ACTION_MAX)) {
                return;
            }

            transText = (String) inIntent.getStringExtra("TRANS_TEXT");
            if (transText != null) {
                Logger.d("FpActivity", "Transaction Text: " + transText);
            }
            Logger.d("FpActivity", "Starting Identify and Sign Action");
            FpMatcher.AuthCallback autData = (FpMatcher.AuthCallback) ActivityInOutParams.getIncomingData(this);
            this.signature = autData.signature;

            if (this.signature == null) {
                Logger.e("FpActivity", "Signature crypto object is null");
                return;
            }

            // A locked-out sensor ends at once with USER_LOCKOUT, before the back handler or
            // fragment is set up.
            if (autData.lockedOut) {
                Logger.e("FpActivity", "FPMatcher.UserLockout");
                finishWithResult(IMatcher.RESULT.USER_LOCKOUT, null);
                return;
            }

            // Back press reports CANCEL instead of just closing, so a result is set before
            // finishing.
            this.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    Logger.v("FpActivity", "onBackPressed");
                    finishWithResult(IMatcher.RESULT.CANCEL, null);
                }
            });

            showAuthFragment();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        Logger.v("FpActivity", "onPause");
        super.onPause();
        this.inactivityTimer.stop();

        if (!this.showWhenLocked) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            // Either the lock screen or an earlier window attach makes this pause end the request
            // as SYSTEM_CANCELED.
            if (keyguardManager.isKeyguardLocked() || this.paused) {
                finishWithResult(IMatcher.RESULT.SYSTEM_CANCELED, null);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0 with a first granted permission shows the fragment; a denial just
        // logs and leaves the activity open.
        if ((requestCode == 0) && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            Logger.d("FpActivity", "FPS permission granted, performing authentication");
            showAuthFragment();
        } else {
            Logger.d("FpActivity", "FPS permission not granted");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.i("FpActivity", "onAttachedToWindow");
        this.paused = true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        this.inactivityTimer.start();
        boolean deviceLocked = isDeviceLocked();

        // Resuming over the lock screen without show-when-locked ends the request with CANCEL; the
        // timer just started is stopped again by the onPause that finishing brings.
        if (deviceLocked && !isShowWhenLocked()) {
            //Close current activity, if lock screen present
            finishWithResult(IMatcher.RESULT.CANCEL, null);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets return data object and finishes activity with result.
     *
     * @param x_AuthResult result of the fingerprint matching
     * @param authenticationResult system authentication result, may be null
     */
    public void finishWithResult(IMatcher.RESULT x_AuthResult, FingerprintManager.AuthenticationResult authenticationResult) {
        FpMatcher.FpResult outParams = new FpMatcher.FpResult();
        outParams.result = x_AuthResult;

        // A success needs a system result carrying a CryptoObject: finishWithResult(SUCCESS, null)
        // is reported as ERRORAUTH with a null cryptoObject, and non-success results leave
        // cryptoObject unset.
        if (x_AuthResult == IMatcher.RESULT.SUCCESS) {
            FingerprintManager.CryptoObject crypto = null;
            if (authenticationResult == null || (crypto = authenticationResult.getCryptoObject()) == null) {
                outParams.result = IMatcher.RESULT.ERRORAUTH;
            }
            outParams.cryptoObject = crypto;
        }

        ActivityInOutParams.setResult(FpActivity.this, outParams);
        this.finish();
    }

    @Override
    public void onTimeOut() {
        // The InactivityTimer is built with this activity as its ITimeoutListener; expiry ends the
        // request as TIMEOUT.
        finishWithResult(IMatcher.RESULT.TIMEOUT, null);
    }

    /**
     * Calls the same timer start that onResume uses.
     */
    public void startInactivityTimer() {
        this.inactivityTimer.start();
    }
}
