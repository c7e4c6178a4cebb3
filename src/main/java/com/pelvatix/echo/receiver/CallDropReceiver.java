/*
 * Turns call-state broadcasts into call-drop events. onReceive drops broadcasts with no context,
 * intent or action. handleCallDrop then needs, in this order, a non-empty IMEI, a non-null
 * "reason" extra, a non-null "state" extra and a non-empty reason. An event goes out only when the
 * action equals a string resource, the state is "CALL_STATE_IDLE" and the lowercased reason is not
 * in CallDropReasons' ignored list. It then sends one serialized CallDropRecord to
 * DriveTestService under the CALL_DROP action and one EventInputData.CallDrop to
 * EventHandlerService.
 */
package com.pelvatix.echo.receiver;

import android.content.Context;
import android.content.Intent;

import com.pelvatix.echo.service.DriveTestService;
import com.pelvatix.echo.service.EventHandlerService;

import java.util.List;

import unnamed.CallDropReasons;
import unnamed.CallDropRecord;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Imei;
import unnamed.EchoLog;
import unnamed.EventInputData;
import com.pelvatix.echo.R;

/**
 * Broadcast receiver that handles call drop events.
 *
 */
public class CallDropReceiver extends BaseReceiver {
    public static final Companion companion = new Companion(null);

    public final void handleCallDrop(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // The action a broadcast must carry comes from a string resource, not a constant, so it is
        // resolved per context.
        String string = context.getString(R.string.echolib_PHONE_STATE_MODIFY);

        // A null or empty IMEI stops handling before any extra is read, and is logged as an error
        // rather than at debug level.
        CharSequence deviceId = Imei.get(context);
        if (deviceId == null || deviceId.length() == 0) {
            EchoLog.INSTANCE.error("CallDropReceiver", "Could not get IMEI!");
            return;
        }

        // Stays null, so every CallDropRecord built here gets a null second field.
        String str = null;
        String reason = intent.getExtras() != null ? intent.getExtras().getString("reason") : null;
        if (reason == null) {
            EchoLog.INSTANCE.debug("CallDropReceiver", "Reason is null, ignoring");
            return;
        }

        String state = intent.getExtras() != null ? intent.getExtras().getString("state") : null;
        if (state == null) {
            EchoLog.INSTANCE.debug("CallDropReceiver", "State is null, ignoring");
            return;
        }

        if (reason.length() == 0) {
            EchoLog.INSTANCE.debug("CallDropReceiver", "Reason is empty, ignoring");
            return;
        }

        final EchoLog log = EchoLog.INSTANCE;
        String action = intent.getAction();
        log.debug("CallDropReceiver", "onReceive - action: " + action + ", reason: " + reason + ", state: " + state);


        // A matching action with any other state, or the right state under another action, falls
        // through and sends nothing.
        if (Intrinsics.areEqual(intent.getAction(), string) && Intrinsics.areEqual(state, "CALL_STATE_IDLE")) {
            List dropInvalidReasons = CallDropReasons.getIgnoredReasons();
            // The ignored list is matched against the lowercased reason, so only lowercase list
            // entries can match. toLowerCase() uses the default locale.
            String lowerCase = reason.toLowerCase();
            Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
            if (dropInvalidReasons.contains(lowerCase)) {
                log.warn("CallDropReceiver", "onReceive - ignoring reason " + reason);
                return;
            }

            log.debug("CallDropReceiver", "onReceive - sending event to services");
            // The state is read again from the extras. String.valueOf turns a missing value into
            // "null", which fails the comparison rather than throwing.
            String state1 = intent.getExtras() != null ? intent.getExtras().getString("state") : null;
            if (Intrinsics.areEqual(String.valueOf(state1), "CALL_STATE_IDLE")) {
                // Both services receive the same reason. Their timestamps come from two separate
                // currentTimeMillis() calls, so they may differ by a few milliseconds.
                DriveTestService.Companion.startWithAction(context, "com.pelvatix.echo.action.CALL_DROP", new CallDropRecord(reason, str,
                        System.currentTimeMillis(), (String) null, (String) null).serialize());
                EventHandlerService.Companion.start(context, new EventInputData.CallDrop(reason, System.currentTimeMillis()));
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // These checks let handleCallDrop rely on non-null arguments and an action.
        if (context == null || intent == null || intent.getAction() == null) return;
        handleCallDrop(context, intent);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {}
    }
}
