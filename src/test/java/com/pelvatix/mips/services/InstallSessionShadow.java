package com.pelvatix.mips.services;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A PackageInstaller session as on a phone: commit hands the status receiver to the system, which
 * answers once the install is done, with EXTRA_STATUS (answer() is that answer). Robolectric's own
 * session answers at once and without EXTRA_STATUS.
 */
@Implements(PackageInstaller.Session.class)
public class InstallSessionShadow extends ShadowPackageInstaller.ShadowSession {
    static final List<IntentSender> committed = new ArrayList<>();

    @Implementation
    protected void commit(IntentSender statusReceiver) {
        committed.add(statusReceiver);
    }

    /** The system reports the result of the index-th committed session. */
    static void answer(Context context, int index, int status) throws Exception {
        committed.get(index).sendIntent(context, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status), null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
