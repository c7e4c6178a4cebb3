package unnamed;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PackageInstallHelper {

    /**
     * Copies the APK at path into the session under the entry name "package", starting at offset 0
     * with length -1 because the size is not given up front; 16 KiB chunks are written until read
     * returns -1, and both streams close on exit.
     */
    public static void writeApk(String path, PackageInstaller.Session session) throws IOException {

        try (OutputStream os = session.openWrite("package", 0, -1); InputStream is = new FileInputStream(path)) {
            byte[] buf = new byte[16384];
            int n;
            while ((n = is.read(buf)) >= 0)
                os.write(buf, 0, n);
        }
    }

    /**
     * Receiver-side counterpart of installApp: it reacts to the status broadcast that installApp's
     * pending intent targets, and to the system's own-package-replaced broadcast, ignoring every
     * other action.
     */
    public static void handleInstallStatus(Context context, Intent intent) {
        BaseBundle extras = intent.getExtras();

        boolean selfUpdate = false;
        if ("com.pelvatix.mips.PACKAGE_INSTALL_STATUS".equals(intent.getAction())) {

            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String packageName = extras.getString(PackageInstaller.EXTRA_PACKAGE_NAME, "packageNA");
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE, "");
            boolean isSelfApk = extras.getBoolean("is_self_apk");

            // For example, "com.example.app" becomes "com.example.app(self)", so self-installs
            // stand out in the log and event lines.
            packageName += isSelfApk ? "(self)" : "";
            String statusMsg = packageName + ", status=" + status + ", " + message;
            Logger3.info("handlePackageInstall: " + statusMsg);
            EventLogger.logEvent(context, "BYOD_handler", statusMsg);
            // Status results for other apps are only logged; only this app's own install can reach
            // the scheduler.
            if (!isSelfApk)
                return;
            // 0 is PackageInstaller.STATUS_SUCCESS, so a successful self-install returns here, and
            // only a failed or pending self-install calls onUpdateDone with selfUpdate false.
            if (status == 0) {
                return;
            }
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()))  {
            Logger3.info("handleMyPackageReplaced");
            // The only path that reports selfUpdate as true.
            selfUpdate = true;
        } else {
            return;
        }

        UpdateScheduler scheduler = UpdateScheduler.getInstance(context.getApplicationContext());
        scheduler.onUpdateDone(selfUpdate);
    }

    /**
     * A true result only means the session was committed; the real outcome arrives later as a
     * broadcast to receiver, carrying isSelf as "is_self_apk", and is read by handleInstallStatus.
     */
    public static boolean installApp(Context context, String filePath, boolean isSelf,
                                     Class receiver) {
        if (!InstallPermissionChecker.hasInstallPermission(context)) {
            Logger3.error("installApp: no permissions");
            return false;
        }

        PackageInstaller.Session session = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInstaller installer = pm.getPackageInstaller();
            // call the install api
            int sessionId =
                    installer
                            .createSession(
                                    new PackageInstaller.SessionParams(
                                            PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);

            writeApk(filePath, session);

            final Intent sessionStatus = new Intent("com.pelvatix.mips.PACKAGE_INSTALL_STATUS");
            sessionStatus.putExtra("is_self_apk", isSelf);
            sessionStatus.setComponent(new ComponentName(context, receiver));
            // Using the session id as request code keeps one pending intent per session, so
            // FLAG_UPDATE_CURRENT cannot replace another session's extras.
            // Mutable, so the installer can fill in EXTRA_STATUS and EXTRA_PACKAGE_NAME.
            PendingIntent pendingSessionStatus =
                    PendingIntent.getBroadcast(context, sessionId, sessionStatus,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pendingSessionStatus.getIntentSender());
        } catch (IOException e) {
            Logger3.error("installApp: failed, " + e);
            // On a write or commit failure the session is abandoned so no partial install remains,
            // and the caller gets false.
            if (session != null) session.abandon();
            return false;
        } catch (RuntimeException e) {
            // Abandons the session the same way, then lets the runtime exception reach the caller
            // instead of returning false.
            if (session != null) session.abandon();
            throw e;
        } finally {
            // Runs on every path, including success after commit, to release this process's handle
            // to the session.
            if (session != null) session.close();
        }
        return true;
    }
}
