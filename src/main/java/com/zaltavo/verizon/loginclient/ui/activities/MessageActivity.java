package com.zaltavo.verizon.loginclient.ui.activities;

import android.os.Bundle;

import unnamed.ButtonListener;
import unnamed.BaseActivity;
import unnamed.MessageDialogFragment;

/**
 * Shows the message for the result code passed in the intent.
 */
public class MessageActivity extends BaseActivity {

    @Override
    public void onDialogButton(MessageDialogFragment dialog, ButtonListener.ButtonType button) {
        // only dismiss the dialog if it is visible or not already being removed
        if (dialog.isVisible() || !dialog.isRemoving()) {
            dialog.dismiss();
        }

        // execute button function.
        finishFlow();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // Call parent logic.
        super.onCreate(savedInstanceState);

        // Check if the expected parameter is present.
        if (!getIntent().hasExtra("RESULT_CODE")) {
            finish();
            return;
        }
        // Retrieve data from intent.
        final int resultCode = getIntent().getIntExtra("RESULT_CODE", -1);
        // Configure controls.
        setupView();

        // Result code 1 means there is nothing to show. A missing code never gets here because of
        // the extra check above.
        if (resultCode == 1) {
            // Nothing to show for this result.
            finish();
        } else {
            // Show the result error.
            showResultError(resultCode);
        }
    }
}
