/*
 * Handles system broadcasts. On boot completion or a SIM state change, it records the current
 * uptime under "last_network_quiet_time_trigger_event". After the app package is replaced, it
 * sends each registered widget class a drive-test-state broadcast carrying DriveTestState.IDLE.
 * Other actions, including a null action, only get logged.
 */
package com.pelvatix.echo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pelvatix.echo.ui.widget.WidgetRegistry;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.DriveTestState;
import unnamed.EchoLog;
import unnamed.EchoPreferences;
import kotlin.collections.CollectionsKt;

public final class Receiver extends BroadcastReceiver {
    public static final Companion companion = new Companion(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        final EchoLog log = EchoLog.INSTANCE;
        // Logs before any filtering, so a null intent logs a null action.
        log.info("Receiver", "action: " + (intent != null ? intent.getAction() : null) + " was received");

        String action = intent != null ? intent.getAction() : null;
        if (CollectionsKt.contains(CollectionsKt.listOf(new String[]{"android.intent.action.BOOT_COMPLETED",
                "android.intent.action.SIM_STATE_CHANGED"}), action)) {
            // uptimeMillis() counts from boot and restarts at zero on reboot, so the stored value
            // is only comparable to other uptime readings taken since the same boot.
            if (context != null) EchoPreferences.INSTANCE.putLong(context, "last_network_quiet_time_trigger_event", SystemClock.uptimeMillis());
        } else if (Intrinsics.areEqual(action, "android.intent.action.MY_PACKAGE_REPLACED")) {
            Iterator it = WidgetRegistry.WidgetUpdate.getWidgetClasses().iterator();
            while (it.hasNext()) {
                Class cls = (Class) it.next();
                if (context != null) {
                    // An explicit intent per class reaches each widget provider directly. With a
                    // null context, the loop still walks the classes but sends nothing.
                    Intent intent2 = new Intent(context, (Class<?>) cls);
                    intent2.setAction("com.pelvatix.echo.action.DRIVE_TEST_STATE");
                    intent2.putExtra("drive_test_state", DriveTestState.IDLE);
                    context.sendBroadcast(intent2);
                }
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }
}
