/*
 * Shows a confirmation dialog whose title, prompt text or image, button labels and icon come from
 * intent extras, and reports one outcome through ActivityInOutParams before finishing. Accept
 * yields SUCCESS; decline, the back button and a dialog cancel yield CANCELED; the inactivity
 * timer yields TIMEOUT; a pause while finishing or after the window was attached yields
 * SYSTEM_CANCELED. The timer runs from onResume to onPause, with its length taken from the
 * inactivityTimeout config value.
 */
package com.dorrotro.android.client.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.ConfirmationBinding;
import androidx.activity.OnBackPressedCallback;

public class ConfirmationActivity extends AppCompatActivity implements ITimeoutListener
{
    /**
     * Intent extra keys read in onCreate and filled in by DefaultTransactionUI; for
     * KEY_SHOW_PASSKEY_ICON only the presence of the extra counts, and KEY_SHOW_WHEN_LOCKED is
     * read as a boolean that defaults to false.
     */
    public static final String KEY_DIALOG_TITLE = "KEY_DIALOG_TITLE";
    public static final String KEY_PROMPT_TEXT = "KEY_PROMPT_TEXT";
    public static final String KEY_PROMPT_IMG_64 = "KEY_PROMPT_IMG_64";
    public static final String KEY_POSITIVE_BUTTON = "KEY_POSITIVE_BUTTON";
    public static final String KEY_NEGATIVE_BUTTON = "KEY_NEGATIVE_BUTTON";
    public static final String KEY_SHOW_PASSKEY_ICON = "KEY_SHOW_PASSKEY_ICON";
    public static final String KEY_SHOW_WHEN_LOCKED = "KEY_SHOW_WHEN_LOCKED";

    /**
     * Created in onCreate, started in onResume and stopped in onPause; it is given this activity
     * as the listener whose onTimeOut ends the dialog.
     */
    public InactivityTimer inactivityTimer;

    /**
     * A 'cancel' (e.g. a click outside of the dialog)
     * is propagated as a negative outcome
     *
     * @param dialog interface
     */
    public final void onDialogCancelled(@SuppressWarnings("unused") DialogInterface dialog)
    {
        Logger.d("ConfirmationActivity", "'Back' button pressed, canceling");
        ActivityInOutParams.setResult(ConfirmationActivity.this, Outcome.CANCELED);
        finish();
    }

    /**
     * Each button handler records the outcome first, then dismisses the dialog and finishes, so
     * the result is set before the activity is closed.
     */
    public final void onDeclineClicked(androidx.appcompat.app.AlertDialog dialog, @SuppressWarnings("unused") View v)
    {
        Logger.d("ConfirmationActivity", "'Decline' button pressed, canceling");
        ActivityInOutParams.setResult(ConfirmationActivity.this, Outcome.CANCELED);
        dialog.dismiss();
        finish();
    }

    public final void onAcceptClicked(androidx.appcompat.app.AlertDialog dialog, @SuppressWarnings("unused") View v)
    {
        ActivityInOutParams.setResult(ConfirmationActivity.this, Outcome.SUCCESS);
        dialog.dismiss();
        finish();
    }

    /**
     * Set once the window is attached and never cleared, so from then on any onPause ends the
     * activity with SYSTEM_CANCELED.
     */
    public boolean attached = false;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.v("ConfirmationActivity", "onCreate");

        // Must exist before onResume, which starts it; the timeout is the inactivityTimeout config
        // entry read as an int.
        inactivityTimer = new InactivityTimer(this, AppSDKConfig.getInstance(this).get(AppSDKConfig.Key.inactivityTimeout).getAsInt());

        final DialogBuilder builder = DialogBuilder.getInstance(this);

        final ConfirmationBinding binding = ConfirmationBinding.inflate(LayoutInflater.from(builder.getContext()));

        final ViewWrapper vw = new ViewWrapper(binding.getRoot());
        vw.onShow();

        if (getIntent().getBooleanExtra(KEY_SHOW_WHEN_LOCKED, false))
            ShowWhenLocked.enable(this);

        // Back presses are taken over by this callback so they report CANCELED and finish instead
        // of using the default back handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Logger.i("ConfirmationActivity", "BACK button is pressed");
                ActivityInOutParams.setResult(ConfirmationActivity.this, Outcome.CANCELED);
                finish();
            }
        });

        // When ActivityInOutParams.onActivityCreate returns false, no dialog is built or shown and
        // nothing in this method sets a result.
        if (ActivityInOutParams.onActivityCreate(this))
        {
            final Intent intent = getIntent();
            if (intent.hasExtra(KEY_DIALOG_TITLE))
            {
                binding.dialogTitle.setText(intent.getStringExtra(KEY_DIALOG_TITLE));
                binding.dialogTitle.setVisibility(View.VISIBLE);
            }
            if (intent.hasExtra(KEY_PROMPT_TEXT))
            {
                binding.promptText.setText(intent.getStringExtra(KEY_PROMPT_TEXT));
                binding.promptText.setVisibility(View.VISIBLE);
            }
            if (intent.hasExtra(KEY_PROMPT_IMG_64))
            {
                final String imageBase64 = intent.getStringExtra(KEY_PROMPT_IMG_64);

                if (imageBase64 != null)
                {
                    // The image is decoded with Base64.DEFAULT; an empty decode returns from
                    // onCreate early, before the buttons are wired and the dialog is shown.
                    final byte[] decodedString = Base64.decode(imageBase64, Base64.DEFAULT);
                    if (0 == decodedString.length)
                    {
                        Logger.e("ConfirmationActivity", "Nothing to display");
                        return;
                    }
                    final Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    binding.promptImage.setImageBitmap(decodedByte);
                    binding.promptImage.setVisibility(View.VISIBLE);
                }
            }
            if (intent.hasExtra(KEY_POSITIVE_BUTTON))
                binding.positiveButtonText.setText(intent.getStringExtra(KEY_POSITIVE_BUTTON));

            if (intent.hasExtra(KEY_NEGATIVE_BUTTON))
                binding.negativeButtonText.setText(intent.getStringExtra(KEY_NEGATIVE_BUTTON));

            // Only the presence of the extra matters. The left padding makes room for the icon: 56
            // dp with it and 20 dp without, converted by screen density, so at density 2.0 it is
            // 112 or 40 pixels.
            if (intent.hasExtra(KEY_SHOW_PASSKEY_ICON))
            {
                binding.passkeyIcon.setVisibility(View.VISIBLE);
                binding.positiveButtonText.setPadding((int) (56 * getResources().getDisplayMetrics().density), 0, binding.positiveButtonText.getPaddingRight(), 0);
            }
            else
            {
                binding.passkeyIcon.setVisibility(View.GONE);
                binding.positiveButtonText.setPadding((int) (20 * getResources().getDisplayMetrics().density), 0, binding.positiveButtonText.getPaddingRight(), 0);
            }

            // The click and cancel listeners close over this dialog so each handler can dismiss
            // it.
            final androidx.appcompat.app.AlertDialog dialog = builder.create(binding.getRoot());
            binding.declineButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onDeclineClicked(dialog, v);
                }
            });
            binding.acceptButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onAcceptClicked(dialog, v);
                }
            });

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    onDialogCancelled(dialog);
                }
            });
            dialog.show();
        }

    }

    @Override
    public void onPause()
    {
        Logger.i("ConfirmationActivity", "onPause called");
        super.onPause();
        inactivityTimer.stop();

        // isFinishing covers pauses caused by finish() in the handlers above; attached covers any
        // later pause once the window exists, such as the app going to the background.
        if (isFinishing() || attached)
        {
            ActivityInOutParams.setResult(ConfirmationActivity.this, Outcome.SYSTEM_CANCELED);
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        inactivityTimer.start();
    }

    @Override
    public void onTimeOut()
    {
        // A timeout records TIMEOUT and closes the activity the same way the other outcomes do.
        ActivityInOutParams.setResult(ConfirmationActivity.this, Outcome.TIMEOUT);
        finish();
    }
}
