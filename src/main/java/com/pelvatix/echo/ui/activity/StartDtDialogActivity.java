/*
 * Shows a confirmation dialog asking whether to start a drive test, then ends the activity however
 * the dialog closes. The positive button does three things in order: it stores
 * is_dt_dialog_allowed as false, sends the widget update intent with false, then dismisses and
 * finishes. The negative button (DismissListener), the close icon and a tap on the background
 * container all finish the activity. Dismissing the dialog finishes it as well.
 */
package com.pelvatix.echo.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvatix.echo.ui.widget.WidgetRegistry;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DialogContentView;
import unnamed.DialogTitleView;
import unnamed.EchoLog;
import unnamed.EchoPreferences;
import kotlin.jvm.internal.Lambda;
import unnamed.DeviceVersion;
import unnamed.StartDtDialogLayoutBinding;
import com.pelvatix.echo.R;
import kotlin.Unit;

public final class StartDtDialogActivity extends AppCompatActivity {
    public static final Companion companion = new Companion(null);
    public StartDtDialogLayoutBinding binding;

    /**
     * Bound to the layout's container, so a tap outside the dialog ends the activity.
     */
    public static final void finishOnClick(StartDtDialogActivity startDtDialogActivity, View view) {
        Intrinsics.checkNotNullParameter(startDtDialogActivity, "this$0");
        startDtDialogActivity.finish();
    }

    /**
     * Runs on any dismissal, so the activity never stays open without its dialog.
     */
    public static final void finishOnDismiss(StartDtDialogActivity startDtDialogActivity, DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(startDtDialogActivity, "this$0");
        startDtDialogActivity.finish();
    }

    /**
     * Used by the close icon in the custom title; it dismisses before finishing, like
     * DismissListener.
     */
    public static final void dismissAndFinish(AlertDialog dialog, StartDtDialogActivity startDtDialogActivity, View view) {
        Intrinsics.checkNotNullParameter(dialog, "$alertDialog");
        Intrinsics.checkNotNullParameter(startDtDialogActivity, "this$0");
        dialog.dismiss();
        startDtDialogActivity.finish();
    }

    /**
     * Builds the title and content views and loads the message as HTML. It creates the dialog,
     * wires the three buttons and then shows it. It must run after setContentView in onCreate.
     */
    public final void showStartDialog() {
        final StartDtDialogActivity startDtDialogActivity = this;
        DialogTitleView titleView = new DialogTitleView(startDtDialogActivity);
        DialogContentView contentView = new DialogContentView(startDtDialogActivity);
        TextView textView = (TextView) contentView.findViewById(R.id.message);
        // 0 is View.VISIBLE; the message view is shown explicitly.
        textView.setVisibility(0);
        String string = getString(R.string.echolib_start_drive_test);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // The flagged two-argument fromHtml is only called on Nougat or later, where it exists;
        // older versions use the one-argument form.
        textView.setText(DeviceVersion.isAtLeastNougat() ? Html.fromHtml(string, 63) : Html.fromHtml(string));
        final AlertDialog create = new AlertDialog.Builder(startDtDialogActivity).setCustomTitle(titleView).setView(contentView).setOnDismissListener(di -> finishOnDismiss(startDtDialogActivity, di)).create();
        Intrinsics.checkNotNullExpressionValue(create, "create(...)");
        // getWindow() may return null, in which case the custom background is skipped.
        Window window = create.getWindow();
        View decorView = window != null ? window.getDecorView() : null;
        if (decorView != null) {
            decorView.setBackground(getDrawable(R.drawable.echolib_alert_dialog_background));
        }
        contentView.setPositiveButtonText(getString(R.string.echolib_label_start));
        final class StartClickAction extends Lambda implements Function0 {
            StartClickAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                positiveAction();
                return Unit.INSTANCE;
            }

            private void positiveAction() {
                try {
                    final EchoPreferences preferences = EchoPreferences.INSTANCE;
                    Context applicationContext = StartDtDialogActivity.this.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // The preference is written before the widget update is sent, so the update
                    // sees the new value.
                    preferences.putBoolean(applicationContext, "is_dt_dialog_allowed", false);
                    final WidgetRegistry.WidgetUpdate widgetUpdate = WidgetRegistry.WidgetUpdate;
                    final Context applicationContext2 = StartDtDialogActivity.this.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                    // send() may throw a checked exception. It is caught below and passed on
                    // unwrapped, so the dialog is then neither dismissed nor finished here.
                    widgetUpdate.getUpdateIntent(applicationContext2, false).send();
                    create.dismiss();
                    StartDtDialogActivity.this.finish();
                } catch (Throwable thrown) {
                    // The throw always happens inside rethrow; the outer throw only satisfies the
                    // compiler.
                    throw rethrow(thrown);
                }
            }

            // Propagates checked exceptions without declaring them
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to T is erased, so the original throwable is thrown as it is, checked
                // or not.
                throw (T) thrown;
            }
        }
        contentView.setPositiveClickListener(new StartClickAction());
        // The negative button shares the close icon's effect: dismiss, then finish.
        contentView.setNegativeClickListener(new DismissListener(create, startDtDialogActivity));
        ImageView imageView = (ImageView) titleView.findViewById(R.id.close_icon);
        imageView.setOnClickListener(view -> dismissAndFinish(create, startDtDialogActivity, view));
        // The dialog only appears once every listener is attached.
        create.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EchoLog.INSTANCE.debug("StartDtDialogActivity", "onCreate");

        StartDtDialogLayoutBinding inflate = StartDtDialogLayoutBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(inflate, "inflate(...)");
        this.binding = inflate;
        final StartDtDialogActivity startDtDialogActivity;
        // inflate was already checked as non-null just above, so this branch does not run after a
        // successful inflate.
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflate = null;
        }
        setContentView(inflate.getRoot());
        StartDtDialogLayoutBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }
        startDtDialogActivity = this;
        // Registered before showStartDialog, so background taps finish the activity as soon as the
        // dialog is up.
        binding.container.setOnClickListener(view -> finishOnClick(startDtDialogActivity, view));
        showStartDialog();
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }
}
