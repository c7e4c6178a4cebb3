/*
 * Decides when to hand device registration to RDDRegistrationJobIntentService. onReceive passes
 * every broadcast to the static startReceiverActions. That method stops on missing phone-state
 * permission, a failed device check, the MVM app (whose RDD components it disables) or the
 * permanent-disable flag, and then routes by action. Boot completion or APP_ENABLED sets a
 * one-shot alarm that rebroadcasts a private registration action to this receiver 150 seconds
 * later. That action and non-DIAG outgoing calls call startRegistration, which allows one attempt
 * per 24 hours, stores the MDN and device id, and enqueues the job only when the device is
 * unregistered or its info has changed.
 */
package com.cybemex.hss.myverizon.rdd.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cybemex.hss.myverizon.rdd.service.RDDRegistrationJobIntentService;

import java.util.List;

import unnamed.DeviceInfoUtils;
import unnamed.ConnectivityUtils;
import unnamed.Log2;
import unnamed.PhoneConstants;
import unnamed.RddPreferences;

public class RDDRegistrationReceiver extends BroadcastReceiver {

    /**
     * trigger is 0 for an outgoing call and 1 for the post-boot alarm; it is passed to the job
     * unchanged as the "trigger" extra.
     */
    public static void startRegistration(Context context, int trigger) {
        // This is the elapsed time since the stored last attempt, which this method only reads.
        // Example: an attempt stored 90,000,000 ms ago gives 90,000,000 ≥ 86,400,000, so
        // registration proceeds; one stored 3,600,000 ms ago is refused.
        long lastAttempt = System.currentTimeMillis() - RddPreferences.getLastRegistrationAttempt(context);
        // 86,400,000 ms is 24 hours.
        int ONEDAY = 86400000;
        if (lastAttempt >= ONEDAY) {
            String mdn;
            String imeiOrMeid;

            // CDMA devices read the MDN and device id through the primary TelephonyManager. Other
            // devices use the SIM-based getters and never store secondary-SIM data.
            if (DeviceInfoUtils.isCdmaDevice(context)) {
                TelephonyManager primaryTelephonyManager = DeviceInfoUtils.getTelephonyManager(context);
                mdn = ConnectivityUtils.getMdn(context, primaryTelephonyManager);
                imeiOrMeid = ConnectivityUtils.getDeviceId(context, primaryTelephonyManager);

                if (DeviceInfoUtils.isDualSim(context)) {
                    List<?> telephonyManagers = DeviceInfoUtils.getTelephonyManagers(context);
                    // Relies on getTelephonyManagers returning at least two entries whenever
                    // isDualSim is true; otherwise get(1) throws. Nothing in this method catches
                    // that.
                    TelephonyManager tm2 = (TelephonyManager) telephonyManagers.get(1);
                    String imeiOrMeid2 = ConnectivityUtils.getDeviceId(context, tm2);
                    RddPreferences.setSecondaryDeviceId(context, imeiOrMeid2);
                    String imsi2 = ConnectivityUtils.getImsi(context, tm2);
                    RddPreferences.setSecondaryImsi(context, imsi2);
                }
            } else {
                mdn = ConnectivityUtils.getMdnFromSim(context);
                imeiOrMeid = ConnectivityUtils.getImeiOrMeid(context);
            }

            // A null MDN means the device is not ready yet. An empty MDN passes this check,
            // whereas an empty device id is rejected just below.
            if (mdn != null) {
                if (imeiOrMeid == null || imeiOrMeid.isEmpty()) {
                    Log2.d("IMEI or MEID is null or empty, do not register!");
                } else { // deviceId != null
                    // The MDN and IMEI/MEID are stored before the registration decision, so they
                    // are recorded even when no job is enqueued.
                    RddPreferences.setLastMdn(context, mdn);

                    // Also, store the last IMEI/MEID
                    RddPreferences.setLastImei(context, imeiOrMeid);

                    boolean isRegistered = RddPreferences.isRegistered(context);
                    boolean isDeviceInfoChanged = false;
                    int infoChgCode = 0;


                    // Check if device info has changed since last registration
                    if (!DeviceInfoUtils.isDeviceInfoStale(context)) {
                        // getDeviceInfoChangeCode returns 0 when nothing changed. Any non-zero
                        // code counts as a change and is later appended to the job's reason extra.
                        infoChgCode = DeviceInfoUtils.getDeviceInfoChangeCode(context);

                        // if info code has changes it means info has changed
                        isDeviceInfoChanged = infoChgCode != 0;
                    } else {
                        // Reset device info changed flag to false
                        RddPreferences.setDeviceInfoChangedFlag(context, isDeviceInfoChanged);

                        // Reset registration pending flag to false
                        RddPreferences.setRegistrationPending(context, false);
                    }

                    // When device info is stale, isDeviceInfoChanged stays false. A device that is
                    // already registered and has stale info is therefore skipped, after its
                    // changed and pending flags have been cleared.
                    if (isRegistered && !isDeviceInfoChanged) {
                        Log2.d("RDD is already registered and Device's MDN, IMSI, etc. are NOT changed!");
                    } else {
                        Log2.d("Start RDDRegistrationJobIntentService. isRegistered: " +
                                isRegistered + " isDeviceInfoChanged: " + infoChgCode);

                        // Reset registration pending flag to false, because we are going to register soon.
                        RddPreferences.setRegistrationPending(context, false);

                        // Reset pending trigger to null
                        RddPreferences.setPendingTrigger(context, null);

                        // Enqueue the registration job
                        Intent jobIntent = new Intent();
                        jobIntent.putExtra("trigger", trigger);
                        // The reason extra is "<currentTimeMillis> 0" for a first registration and
                        // "<currentTimeMillis> <code>" for a re-registration, for example
                        // "<millis> 3" when the change code is 3.
                        if (!isRegistered) {
                            jobIntent.putExtra("reason", System.currentTimeMillis() + " 0");
                        } else {
                            jobIntent.putExtra("reason", System.currentTimeMillis() + " " + infoChgCode);
                        }

                        Log2.d("Starting Registration jobintent service.");
                        RDDRegistrationJobIntentService.enqueue(context, jobIntent);
                    }
                }
            } else {
                Log2.d("MDN is null, device is not ready!");
            }
        } else {
            Log2.d("You already tried registration once withn 24 hours! " + RddPreferences.getLastRegistrationAttempt(context));
        }
    }

    public static void startReceiverActions(Context context, Intent intent) {
        Log2.d("RDDRegistrationReceiver startReceiverActions entered");

        if (!ConnectivityUtils.hasPhoneStatePermission(context)) {
            Log2.d("READ_PHONE_STATE or READ_PRIVILEGED_PHONE_STATE permission not granted.");
            return;
        }

        if (!DeviceInfoUtils.isVerizonDevice(context)) {
            Log2.d("Not a verizon device or sim. Just return");
            return;
        }

        if (DeviceInfoUtils.isMvmApp(context)) {
            Log2.d("App is MVM. Disabling RDD Receivers in MyVerizon");
            if (DeviceInfoUtils.disableRddComponents(context)) {
                Log2.d("Disabling RDD components in MVM is successful.");
            }
            Log2.d("Donot handle.. Just return.");
            return;
        }

        if (RddPreferences.isPermanentlyDisabled(context)) {
            Log2.d("It is permanently disabled, do not do anything!");
        } else {
            // Carrier-app enablement is handled exactly like boot completion: registration is
            // deferred rather than started immediately.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                "com.google.android.carrier.action.APP_ENABLED".equals(intent.getAction())) {
                Log2.d("Set an 150 seconds Alarm to send a broadcast explicitly to this receiver again.");
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The explicit component and private action make the alarm's broadcast come back
                // only to this receiver, where the last branch below handles it.
                Intent alarmIntent = new Intent(context, RDDRegistrationReceiver.class);
                alarmIntent.setAction("com.cybemex.hss.myverizon.rdd.registration");

                int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;

                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, flag);
                // RTC_WAKEUP fires at wall-clock time now + 150,000 ms (150 seconds) and wakes the
                // device if it is asleep.
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 150000L,
                        pendingIntent);
            } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
                String outgoingPhone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                Log2.d("outgoing call phone number: " + outgoingPhone);
                // Calling equals on the constant tolerates a null number extra; null counts as a
                // normal call and triggers registration.
                if (!PhoneConstants.DIAG_NUMBER.equals(outgoingPhone)) {
                    startRegistration(context, 0);
                } else {
                    Log2.d("Do not repsonse for #DIAG call for registration");
                }
            } else if ("com.cybemex.hss.myverizon.rdd.registration".equals(intent.getAction())) {
                Log2.d("Triggered the 150 seconds Alarm after boot completed.");
                startRegistration(context, 1);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log2.d("RDDRegistrationReceiver onReceive() enter!");
        Log2.d("RDDRegistrationReceiver onReceive action: " +
                intent.getAction());

        // All logic lives in the static startReceiverActions, so it can also be run with a Context
        // and Intent without a receiver instance.
        startReceiverActions(context, intent);

        Log2.d("RDDRegistrationReceiver onReceive() exit!");
    }
}
