package unnamed;

import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dorrotro.android.client.asm.authui.fps.FpActivity;
import com.dorrotro.android.client.asm.sdk.IMatcher;

/**
 * The fingerprint dialog of FpActivity: prompt, sensor icon and hint, cancel (and an optional
 * fallback) button; reports the fingerprint result back through FpActivity.finishWithResult.
 */
public class FingerprintFragment extends DialogFragment implements FingerprintAuthHelper.Callback {
    private FingerprintManager.CryptoObject cryptoObject;
    private String promptText;
    private String fallbackText;
    private FingerprintAuthHelper helper;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public void setFallbackText(String fallbackText) {
        this.fallbackText = fallbackText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nnl_asm_native_fps_dialog, container, false);
        ((TextView) view.findViewById(R.id.nnl_asm_native_fps_prompt)).setText(promptText);
        view.findViewById(R.id.nnl_asm_native_fps_cancel).setOnClickListener(v -> finish(IMatcher.RESULT.CANCEL, null));
        Button fallback = view.findViewById(R.id.nnl_asm_native_fps_fallback);
        if (fallbackText != null) {
            fallback.setText(fallbackText);
            fallback.setVisibility(View.VISIBLE);
            fallback.setOnClickListener(v -> finish(IMatcher.RESULT.ERRORAUTH, null));
        }
        helper = new FingerprintAuthHelper((ImageView) view.findViewById(R.id.nnl_asm_native_fps_icon),
                (TextView) view.findViewById(R.id.nnl_asm_native_fps_status), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.startAuthentication(cryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.stopAuthentication();
    }

    private void finish(IMatcher.RESULT result, FingerprintManager.AuthenticationResult authResult) {
        helper.stopAuthentication();
        if (getActivity() instanceof FpActivity)
            ((FpActivity) getActivity()).finishWithResult(result, authResult);
    }

    @Override
    public void onSuccess(FingerprintManager.AuthenticationResult result) {
        finish(IMatcher.RESULT.SUCCESS, result);
    }

    @Override
    public void onError(int errorCode) {
        finish(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT
                ? IMatcher.RESULT.USER_LOCKOUT : IMatcher.RESULT.CANCEL, null);
    }

    @Override
    public void onCancelled() {
        // A finger that was not recognized: the helper shows the hint and the sensor keeps listening.
    }
}
