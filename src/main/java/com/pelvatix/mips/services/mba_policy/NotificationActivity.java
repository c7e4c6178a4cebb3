/*
 * Shows an activity that posts a notification, then displays the version name and APK size of one
 * fixed package and offers a button that opens its store listing. onCreate hides the action bar,
 * posts the notification with id 12345, inflates the view binding, and fills the two text views.
 * Each of those views is hidden when the package is not installed. openStorePage tries the market:
 * scheme first and falls back to a web URL when no app can handle it.
 */
package com.pelvatix.mips.services.mba_policy;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;

import java.io.File;

import androidx.appcompat.app.ActionBar;
import unnamed.ActivityNotificationBinding;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = NotificationActivity.class.getSimpleName();
    public ActivityNotificationBinding binding;

    /**
     * Static, so it takes the activity explicitly; it is called from the button listener set at
     * the end of onCreate.
     */
    public static final void openStorePage(NotificationActivity activity, View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cybemex.ecid"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app can open the web URL either, this second ActivityNotFoundException is not
            // caught and leaves the click handler.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cybemex.ecid")));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        super.onCreate(savedInstanceState);

        // Show notification when the activity is loaded
        NotificationHelper.instance.showNotification(this, 12345);

        // Inflate the layout using View Binding
        binding = ActivityNotificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        try {
            // NameNotFoundException means the package is absent; the version view is then hidden
            // rather than left with its layout text.
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.cybemex.ecid", 0);
            // Display the version name
            binding.versionText.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Handle the case where the package is not found
            binding.versionText.setVisibility(View.GONE);

        }
        try {
            // getAppSize throws the same NameNotFoundException for an absent package, so the size
            // view follows the same hide-on-missing rule.
            String appSize = getAppSize(this, "com.cybemex.ecid");
            // Display the app size
            binding.sizeText.setText(appSize);
        } catch (PackageManager.NameNotFoundException e) {
            binding.sizeText.setVisibility(View.GONE);

        }

        // Set the OnClickListener for the button
        binding.openButton.setOnClickListener(view -> openStorePage(this, view));
    }

    /**
     * Resolves the package's public APK path and formats its byte length with the platform
     * short-size formatter. For example, 2,500,000 bytes gives a string such as "2.5 MB", with the
     * exact text depending on locale and platform. If the file cannot be read, File.length returns
     * 0, so the result shows zero bytes instead of failing.
     */
    public final String getAppSize(Context context, String packageName) throws PackageManager.NameNotFoundException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        // Get the PackageManager
        PackageManager packageManager = context.getPackageManager();

        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);

        // Get the APK file size in bytes
        File apkFile = new File(appInfo.publicSourceDir);  // Get APK file path

        String formattedSize = Formatter.formatShortFileSize(context, apkFile.length());

        return formattedSize;
    }

    /**
     * Has no members; it exists only as the static Companion instance.
     */
    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
