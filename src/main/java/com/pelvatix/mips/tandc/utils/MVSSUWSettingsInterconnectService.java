/*
 * Exposes a bound IMVSSUWSettingsInterface that another app calls to request a fresh settings
 * fetch. Each call first checks the signing certificate of the calling package. Only when that
 * check passes does the service clear the already-synced flag and send a GET_SETTINGS intent
 * through MVSTandCSetupWizardService.startTandCSetupWizardService. A failed check returns
 * silently, with nothing logged to the caller and no work started.
 */
package com.pelvatix.mips.tandc.utils;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;

import com.pelvatix.mips.tandc.IMVSSUWSettingsInterface;
import com.pelvatix.mips.tandc.request.SetupWizardTandCConstants;
import com.pelvatix.mips.tandc.services.MVSTandCSetupWizardService;

import java.security.MessageDigest;

public class MVSSUWSettingsInterconnectService extends Service {

    public final IMVSSUWSettingsInterface.Stub binder = new IMVSSUWSettingsInterface.Stub() {
        @Override
        public void triggerSettingsStatusUpdate(String str) {
            // The check has to run inside the binder call, because Binder.getCallingUid identifies
            // the remote caller only while that call is being handled.
            if (MVSSUWSettingsInterconnectService.isCallerSignatureValid(MVSSUWSettingsInterconnectService.this, MVSSUWSettingsInterconnectService.this.getPackageManager())) {
                // The synced flag is cleared before the request starts, so the GET_SETTINGS intent
                // is always sent with the flag already reset to false.
                TandCNetworkUtils.setIsAlreadySynced(MVSSUWSettingsInterconnectService.this.getBaseContext(), false);
                Intent intent = new Intent(SetupWizardTandCConstants.INTENT_ACTION_GET_SETTINGS);
                MVSTandCSetupWizardService.startTandCSetupWizardService(MVSSUWSettingsInterconnectService.this.getBaseContext(), intent);
            }
        }
    };
    public String logTag = MVSSUWSettingsInterconnectService.class.getSimpleName();

    public static boolean isCallerSignatureValid(MVSSUWSettingsInterconnectService mvssuwSettingsInterconnectService, PackageManager packageManager) {
        return mvssuwSettingsInterconnectService.verifyCallerSignature(packageManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Accepts the calling package only if its first signature hash matches a known value.
    public final boolean verifyCallerSignature(PackageManager packageManager) {
        boolean result = false;
        try {
            // The caller's uid is turned into a package name, and the signatures array is then
            // read from that package's info.
            PackageInfo packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageManager().getNameForUid(Binder.getCallingUid()), 64);
            Signature[] signatureArr = packageInfo.signatures;
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            messageDigest.update(signatureArr[0].toByteArray());
            int digestHashCode = signatureArr[0].hashCode();
            SUWLog.d("Hash code-->" + signatureArr[0].hashCode());
            SUWLog.d("MVS original code-->" + 610431308);
            // Only the first signature is compared, through its hashCode, against two accepted
            // constants; any other value leaves result false.
            if (digestHashCode == 610431308 || digestHashCode == 1518534589)
                result = true;
            SUWLog.d("MVS verified-->" + result);
        }
        catch (Exception e) {
            // Any exception, such as an unknown package name or an empty signatures array, is
            // logged and the method returns false, so the caller is refused.
            SUWLog.d("Exception in verifyKeystore -->" + e.toString());
        }
        return result;
    }
}
