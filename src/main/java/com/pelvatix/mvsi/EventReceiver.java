/*
 * Turns phone state and connectivity broadcasts into WorkManager jobs. Every broadcast must first
 * pass a data collection switch and a daily cap of 1000 counted events, both stored in
 * EventPreferences. A call that ends in the idle state with a listed drop reason becomes a
 * CALL_DROP event, which goes to either an immediate publisher or an event handler worker. A
 * connectivity change may queue a RAT change worker, a network coverage worker and a publisher
 * worker. Any other action passes the checks but queues nothing.
 */
package com.pelvatix.mvsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.work.Data;

import com.pelvatix.mvsi.domain.workers.EventHandlerWorker;
import com.pelvatix.mvsi.domain.workers.ImmediatePublisherWorker;
import com.pelvatix.mvsi.domain.workers.NetworkCoverageWorker;
import com.pelvatix.mvsi.domain.workers.PublisherWorker;
import com.pelvatix.mvsi.domain.workers.RatChangeEventWorker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.AppConfig;
import unnamed.CallDropReasons;
import unnamed.ConnectivityChecker;
import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.Logger;
import unnamed.EventPreferences;
import unnamed.EventStrings;
import unnamed.EventType;
import androidx.work.OneTimeWorkRequest;
import unnamed.RatType;
import kotlin.jvm.internal.Intrinsics;
import androidx.work.WorkManager;

public final class EventReceiver extends BroadcastReceiver {
    public static final Companion Companion = new Companion(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context, a null intent or an intent with no action is dropped before any
        // preference is read or written.
        if (context == null) {
            return;
        }
        String action = intent != null ? intent.getAction() : null;
        if (intent == null || action == null) {
            return;
        }
        EventPreferences preferences = EventPreferences.INSTANCE;
        if (!preferences.isDataCollectionEnabled(context)) {
            Logger.info("EventReceiver", "Data collection is disabled");
            return;
        }
        // The date comes from the device's default time zone, so the daily counter rolls over at
        // local midnight.
        String dateStamp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(Calendar.getInstance().getTime());
        Intrinsics.checkNotNullExpressionValue(dateStamp, "format(...)");
        // The daily event counter restarts when the date changes.
        if (!Intrinsics.areEqual(dateStamp, preferences.getLastEventDate(context))) {
            preferences.setLastEventDate(context, dateStamp);
            preferences.setEventCount(context, 0);
        }
        int countEventssToday = preferences.getEventCount(context);
        // Once 1000 events have been counted today, every later broadcast is ignored until the
        // date changes. For example, with 999 counted, one more event is still accepted and raises
        // the count to 1000.
        if (countEventssToday >= 1000) {
            Logger.info("EventReceiver", "The maximum number of events per day has been reached");
            return;
        }
        WorkManager manager = WorkManager.getInstance(context);
        Intrinsics.checkNotNullExpressionValue(manager, "getInstance(...)");
        Data data;
        if (Intrinsics.areEqual(action, context.getString(EventStrings.PHONE_STATE_MODIFY))) {
            Logger logger = Logger.instance;
            StringBuilder stateMessage = new StringBuilder().append("onReceive: PHONE_STATE_MODIFY state=");
            Bundle bundle = intent.getExtras();
            StringBuilder reasonMessage = stateMessage.append(bundle != null ? bundle.getString("state") : null).append(" reason=");
            Bundle bundle2 = intent.getExtras();
            logger.info("EventReceiver", reasonMessage.append(bundle2 != null ? bundle2.getString("reason") : null).toString());
            Bundle bundle3 = intent.getExtras();
            // Both extras go through String.valueOf, so a missing state or reason is compared as
            // the text "null" instead of raising an error.
            if ((Intrinsics.areEqual(String.valueOf(bundle3 != null ? bundle3.getString("state") : null), "CALL_STATE_IDLE")) && CallDropReasons.getAll().contains(String.valueOf((bundle3 = intent.getExtras()) != null ? bundle3.getString("reason") : null))) {
                StringBuilder dropMessage = new StringBuilder().append("CALL_STATE_IDLE && CallDrop(");
                Bundle bundle4 = intent.getExtras();
                logger.info("EventReceiver", dropMessage.append(bundle4 != null ? bundle4.getString("reason") : null).append(')').toString());
                // The event type is stored as its ordinal, so the order of the EventType constants
                // decides the number written under EventKey; the drop reason goes under
                // EventDataKey.
                Data.Builder dataBuilder = new Data.Builder().putInt("EventKey", EventType.CALL_DROP.ordinal());
                String reason = (bundle3 = intent.getExtras()) != null ? bundle3.getString("reason") : null;
                data = dataBuilder.putString("EventDataKey", reason).build();
                Intrinsics.checkNotNullExpressionValue(data, "build(...)");
                // The count rises only when work is actually enqueued, so phone state broadcasts
                // that are not call drops use none of the daily quota.
                preferences.setEventCount(context, countEventssToday + 1);
                Boolean bool = AppConfig.SEND_EVENTS_IMMEDIATELY;
                Intrinsics.checkNotNullExpressionValue(bool, "SEND_EVENTS_IMMEDIATELY");
                // SEND_EVENTS_IMMEDIATELY picks the worker: true sends the same input data to
                // ImmediatePublisherWorker, false sends it to EventHandlerWorker.
                manager.enqueue(bool.booleanValue()
                        ? (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(ImmediatePublisherWorker.class).setInputData(data)).build()
                        : (OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(EventHandlerWorker.class).setInputData(data)).build());
            }
        } else if (Intrinsics.areEqual(action, context.getString(EventStrings.CONNECTIVITY_CHANGE))) {
            Logger logger = Logger.instance;
            StringBuilder networkMessage = new StringBuilder()
                    .append("onReceive: CONNECTIVITY_CHANGE, extras[networkInfo]=");
            Bundle bundle5 = intent.getExtras();
            logger.info("EventReceiver", networkMessage.append(bundle5 != null ? bundle5.get("networkInfo") : null).toString());
            Boolean bool = AppConfig.USE_TELEPHONY_DISPLAY_INFO;
            Intrinsics.checkNotNullExpressionValue(bool, "USE_TELEPHONY_DISPLAY_INFO");

            // When this flag is set, the networkInfo extra is only logged, and
            // RatChangeEventWorker runs with no input data. It is queued and counted only if the
            // worker reports SDK support.
            if (bool.booleanValue()) {
                if (RatChangeEventWorker.Companion.isSdkSupported()) {
                    preferences.setEventCount(context, countEventssToday + 1);
                    manager.enqueue((OneTimeWorkRequest) new OneTimeWorkRequest.Builder(RatChangeEventWorker.class).build());
                }
            } else {
                boolean containsNetworkInfo = false;

                Object networkInfo = null;
                Bundle bundle6 = intent.getExtras();
                if (bundle6 != null) {
                    containsNetworkInfo = bundle6.containsKey("networkInfo");
                }
                // Without a networkInfo extra, this path neither queues nor counts anything; an
                // extra of another type is logged as an error instead.
                if (containsNetworkInfo) {
                    bundle6 = intent.getExtras();
                    if (bundle6 != null) {
                        networkInfo = bundle6.get("networkInfo");
                    }
                    if (networkInfo instanceof NetworkInfo) {
                        NetworkInfo info = (NetworkInfo) networkInfo;
                        logger.info("EventReceiver", "NetworkInfo subType: " + info.getSubtype());
                        RatType rat = RatType.Companion.fromSubtype(info.getSubtype());
                        Data.Builder builder = new Data.Builder();
                        // A subtype that maps to no RatType still queues the worker, but its input
                        // data then lacks ratKey.
                        if (rat != null) {
                            logger.info("EventReceiver", "New rat: " + rat);
                            builder.putString("ratKey", rat.toString());
                        }
                        Data ratData = builder.build();
                        Intrinsics.checkNotNullExpressionValue(ratData, "build(...)");
                        preferences.setEventCount(context, countEventssToday + 1);
                        manager.enqueue((OneTimeWorkRequest) ((OneTimeWorkRequest.Builder) new OneTimeWorkRequest.Builder(RatChangeEventWorker.class).setInputData(ratData)).build());
                    } else {
                        logger.error("EventReceiver", "Can not cast received networkInfo extras as network info");
                    }
                }
            }
            // The coverage and publisher workers may be queued on any connectivity broadcast that
            // passes the checks above, and neither adds to the daily count.
            if (NetworkCoverageWorker.Companion.isSupported()) {
                manager.enqueue((OneTimeWorkRequest) new OneTimeWorkRequest.Builder(NetworkCoverageWorker.class).build());
            }
            ConnectivityChecker checker = new ConnectivityChecker();
            if (checker.isConnected(context)) {
                // The publisher is queued only when the device reports a connection and the
                // preferences say a publish is due.
                if (preferences.shouldPublish(context)) {
                    manager.enqueue((OneTimeWorkRequest) new OneTimeWorkRequest.Builder(PublisherWorker.class).build());
                }
            }
        }
    }

    /**
     * Holds no state; the marker constructor simply delegates to the no-argument one used for the
     * static Companion field.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public Companion() {
        }
    }
}
