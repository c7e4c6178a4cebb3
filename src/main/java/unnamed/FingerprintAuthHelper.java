/*
 * Runs one fingerprint authentication through FingerprintManager, keeps an icon and hint text in
 * step with its progress, and reports the outcome to a Callback. startAuthentication must be
 * called first, since it creates the CancellationSignal and clears the retry and cancel state that
 * later callbacks read. Canceled errors are retried up to five times, stopAuthentication marks the
 * run as cancelled so its resulting error is swallowed, and failure or help messages show a
 * warning that resetHintRunnable reverts 1600 ms later.
 */
package unnamed;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrotro.android.client.utils.UIConfigTags;
import com.dorrotro.android.client.utils.UiConfig;

public class FingerprintAuthHelper extends FingerprintManager.AuthenticationCallback {
  public final FingerprintManager fingerprintManager;
  public final ImageView icon;
  public final TextView hintView;
  public final Callback callback;
  public CancellationSignal cancellationSignal;
  public FingerprintManager.CryptoObject cryptoObject;
  /**
   * Set by stopAuthentication so the error the cancelled signal triggers is not reported to the
   * callback.
   */
  public boolean cancelled;
  /**
   * Re-authentications made after FINGERPRINT_ERROR_CANCELED; reset to zero at each start.
   */
  public int retryCount = 0;

  public FingerprintAuthHelper(ImageView icon, TextView hintView, Callback callback) {
    fingerprintManager = icon.getContext().getSystemService(FingerprintManager.class);
    this.icon = icon;
    this.hintView = hintView;
    this.callback = callback;
  }

  public static ImageView getIcon(FingerprintAuthHelper helper) {
    return helper.icon;
  }

  public static TextView getHintView(FingerprintAuthHelper helper) {
    return helper.hintView;
  }

  public void startAuthentication(FingerprintManager.CryptoObject obj) {
    // Without hardware or an enrolled fingerprint nothing starts and no Callback method is ever
    // called.
    if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
      cryptoObject = obj;
      cancellationSignal = new CancellationSignal();
      cancelled = false;
      retryCount = 0;

      fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);

      icon.setImageDrawable(
          UiConfig.getImage(
              icon.getContext(),
              UIConfigTags.LEVELS_FINGERPRINT_VIEW,
              "fingerprint_icon",
              R.drawable.nnl_asm_native_fps_ic));
    }
  }

  /**
   * After the first call the signal is null, so repeated calls do nothing.
   */
  public void stopAuthentication() {
    if (cancellationSignal != null) {
      cancelled = true;
      cancellationSignal.cancel();
      cancellationSignal = null;
    }
  }

  @Override
  public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
    callback.onSuccess(result);
  }

  @Override
  public void onAuthenticationFailed() {
    // A finger was read but not matched: the warning is shown and announced, then the callback
    // hears onCancelled.
    CharSequence errMsg =
        UiConfig.getText(
            icon.getContext(),
            UIConfigTags.LEVELS_FINGERPRINT_VIEW,
            "native_fingerprint_not_recognized",
            R.string.nnl_asm_native_fps_not_recognized);
    icon.setImageResource(R.drawable.nnl_asm_native_fps_ic_fingerprint_error);
    hintView.setText(errMsg);
    hintView.setTextColor(hintView.getResources().getColor(R.color.nnl_warning_color, null));
    // Dropping any pending reset first restarts the 1600 ms timer, so a quick second failure keeps
    // its warning for the full delay.
    hintView.removeCallbacks(resetHintRunnable);
    hintView.postDelayed(resetHintRunnable, 1600);
    hintView.announceForAccessibility(errMsg);
    callback.onCancelled();
  }

  @Override
  public void onAuthenticationError(int errorCode, CharSequence errString) {
    if (cancelled) {
      return;
    }

    // Example: with retryCount at 4 a canceled error retries and makes it 5; the next canceled
    // error falls through to onError.
    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED && retryCount < 5) {
      retryCount++;
      // Reuses the same CryptoObject and signal, so a later stopAuthentication still cancels the
      // retried attempt.
      fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
      return;
    }

    callback.onError(errorCode);
  }

  @Override
  public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    // Help messages update only the UI; the callback is not told.
    icon.setImageResource(R.drawable.nnl_asm_native_fps_ic_fingerprint_error);
    hintView.setText(helpString);
    hintView.setTextColor(hintView.getResources().getColor(R.color.nnl_warning_color, null));
    hintView.removeCallbacks(resetHintRunnable);
    hintView.postDelayed(resetHintRunnable, 1600);
    hintView.announceForAccessibility(helpString);
  }

  public final Runnable
      resetHintRunnable =
          new Runnable() {
            @Override
            public void run() {
              TextView textView = hintView;
              textView.setTextColor(
                  textView.getResources().getColor(R.color.nnl_hint_color, null));
              textView.setText(
                  UiConfig.getText(
                      textView.getContext(),
                      UIConfigTags.LEVELS_FINGERPRINT_VIEW,
                      "native_fingerprint_hint",
                      R.string.nnl_asm_native_fps_hint));
              ImageView imageView = icon;
              imageView.setImageDrawable(
                  UiConfig.getImage(
                      imageView.getContext(),
                      UIConfigTags.LEVELS_FINGERPRINT_VIEW,
                      "fingerprint_icon",
                      R.drawable.nnl_asm_native_fps_ic));
            }
          };

  public interface Callback {
    void onSuccess(FingerprintManager.AuthenticationResult result);

    void onError(int errorCode);

    void onCancelled();
  }
}
