package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.pelvatix.mips.services.basicphone.services.BPAppInstalledService;

/**
 * Takes the PackageInstaller's status of a basic-phone app install (the session status intent
 * that MVSDownloadHandler has PackageInstallHelper address to this receiver) to
 * BPAppInstalledService.
 */
public class BPInstallStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String packageName = intent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME);
        BasicPhoneLogger.log("BPInstallStatusReceiver: " + packageName + ", status=" + status + ", "
                + intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE));
        BPAppInstalledService.start(context, status, packageName);
    }
}
