package unnamed;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the login client's screens: shows the result-code dialog (MessageDialogFragment) and
 * hands its buttons to the screen (onDialogButton).
 */
public abstract class BaseActivity extends AppCompatActivity implements ButtonListener {

    public static final String RESULT_DIALOG_TAG = "lc_result_dialog";

    public abstract void onDialogButton(MessageDialogFragment dialog, ButtonListener.ButtonType button);

    /** The operation the screen was started for (extra UIOPERATION), -1 when none. */
    public int resolveOperationType() {
        return getIntent() == null ? -1 : getIntent().getIntExtra("UIOPERATION", -1);
    }

    /** An empty content view behind the dialogs. */
    public void setupView() {
        setContentView(new FrameLayout(this));
    }

    public void finishFlow() {
        finish();
    }

    /** Shows the dialog of the result code; its texts are set once its views exist (onButtonPressed). */
    public void showResultError(int resultCode) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        MessageDialogFragment dialog = new MessageDialogFragment();
        dialog.setErrorCode(resultCode);
        dialog.setListener(this);
        dialog.show(getSupportFragmentManager(), RESULT_DIALOG_TAG);
    }

    /** Called by the dialog when its views exist, with its result code: sets texts and buttons. */
    @Override
    public void onButtonPressed(MessageDialogFragment dialog, int resultCode) {
        String title = getString(StringIds.lc_msg_title);
        switch (resultCode) {
            case 95003:
                // permissions denied for good: explain, then exit or ask again
                dialog.setBodyAndTitle(getString(StringIds.lc_msg_perms_rationale), title);
                dialog.setButtonLabels(getString(StringIds.lc_btn_exit), getString(StringIds.lc_btn_continue));
                break;
            case 5003:
                dialog.setBodyAndTitle(getString(StringIds.lc_msg_perms_error), title);
                dialog.setButtonLabels(getString(StringIds.lc_btn_close), null);
                break;
            default:
                dialog.setBodyAndTitle(getString(StringIds.lc_msg_standard_error), title);
                dialog.setButtonLabels(getString(StringIds.lc_btn_close), null);
                break;
        }
        dialog.showErrorCode();
    }

    @Override
    public void onDismissed(MessageDialogFragment dialog) {
        runOnUiThread(() -> onDialogButton(dialog, ButtonListener.ButtonType.ALL));
    }

    @Override
    public void onButtonAction(MessageDialogFragment dialog, ButtonListener.ButtonType buttonType) {
        onDialogButton(dialog, buttonType);
    }
}
