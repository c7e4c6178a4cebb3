/*
 * Handles setting-change work in two tasks chosen by the intent's task extra. "prepare" filters a
 * change through a chain of early returns. When isMvm holds it disables components and stops. It
 * also stops when isVerizonDeviceOrSim fails or when the advance calling state is nonzero. Only
 * the setting-changed action goes on to a daily cap of 200, a supported-key test and a duplicate
 * check against the last stored key and value. A change that passes updates those preferences and
 * the daily count, but its logger only reports that logging is disabled. "start" writes the change
 * into SettingsHistory through a lazily opened field, then always prunes and closes it.
 */
package com.cybemex.hss.myverizon.rdd.advancecalling.service;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.pelvatix.provider.SupportedKeyList;

import java.util.ArrayList;

import unnamed.AcPreferences;
import unnamed.BaseJobIntentService;
import unnamed.DeviceInfoUtils;
import unnamed.Log2;
import unnamed.PhoneConstants;
import unnamed.SettingsHistory;
import unnamed.TimeUtils;

public class SettingsChangeService extends BaseJobIntentService {

    /**
     * Opened lazily by logSettingChange and reset to null by deInitialize, so each start task
     * works on a newly created history object.
     */
    public SettingsHistory settingsHistory = null;

    /**
     * Prunes records older than the three-day cutoff (minus 100 ms) before closing. The field is
     * cleared even when pruning throws, so the next logSettingChange opens a new instance.
     */
    private void deInitialize() {
        try {
            Log2.i("RDD_AdvanceCalling", "SettingsChangeService deIntialize getting exceuted.");
            if (settingsHistory != null) {
                // three days back
                final long timeInMilliSec = System.currentTimeMillis() - 259200000L;
                long longValue = TimeUtils.getCutoffTime(timeInMilliSec);
                longValue = longValue - 100L;

                settingsHistory.deleteRecordsBefore(longValue);
                settingsHistory.close();
            }
        } catch (final Throwable e) {
            Log2.e("RDD_AdvanceCalling", "Exception in deIntialize: " + e.getMessage());
        }

        settingsHistory = null;
    }

    /**
     * Checks if a particular key is supported in the device.
     *
     * @param setting Settings key to check.
     * @return True/False.
     */
    public static boolean isSupportedSetting(final String setting) {
        if (setting == null) {
            return false;
        }

        ArrayList<String> supportedKeys;

        try {
            // An empty key list or a failure reading it falls back to
            // PhoneConstants.DEFAULT_SUPPORTED_KEYS, so the membership check below always has a
            // list to test.
            supportedKeys = SupportedKeyList.KEYS;
            if (supportedKeys.size() < 1) {
                Log2.i("RDD_AdvanceCalling", "All Keys size : " + supportedKeys.size());
                supportedKeys = PhoneConstants.DEFAULT_SUPPORTED_KEYS;
            }
        } catch (final Throwable t) {
            Log2.e("RDD_AdvanceCalling", "ACSettings -> Unified Settings -> isSupportedSetting Exception : " + t);
            supportedKeys = PhoneConstants.DEFAULT_SUPPORTED_KEYS;
        }

        Log2.i("RDD_AdvanceCalling", "All Keys size : " + supportedKeys.size());

        // screen_auto_brightness is rejected even when the key list contains it.
        if ("screen_auto_brightness".equals(setting)
                || !supportedKeys.contains(setting)) {
            Log2.i("RDD_AdvanceCalling", "Key is not supported: " + setting);
            return false;
        }
        Log2.i("RDD_AdvanceCalling", "Key is supported: " + setting);
        return true;
    }
    /**
     * Logging of setting changes is disabled; this only reports that.
     *
     * @param context Context to log setting change.
     * @param key Settings change key.
     * @param oValue Old value of the settings.
     * @param value New value of the settings.
     * @param timeNow Time at which settings were changed.
     */
    public static void logSettingChangeDisabled(final Context context, final String key, final
    String oValue, final String value, final long timeNow) {
        Log2.i("RDD_AdvanceCalling", "SettingsChangeService is disabled, returning...");
    }

    /**
     * Adds one to the stored daily count that isWithinBroadcastCap compares against 200.
     */
    public final void deductBroadcastCap(final Context context) {
        int currentCount = AcPreferences.getBroadcastCount(context);
        AcPreferences.setBroadcastCount(context, ++currentCount);

        Log2.i("RDD_AdvanceCalling", "Broadcast cap deducted: " + currentCount);
    }

    /**
     * Returns addRecord's result. The history stays open afterwards; onHandleWork closes it
     * through deInitialize in its finally block.
     */
    public final boolean logSettingChange(final String key, final String oValue, final String value, final long currentTimeMillis) {
        if (settingsHistory == null) {
            settingsHistory = new SettingsHistory(this);
            settingsHistory.open();
        }

        return settingsHistory.addRecord(key, oValue, value, currentTimeMillis);
    }

    /**
     * Check whether current setting change is within cap.
     */
    public final boolean isWithinBroadcastCap(final Context applicationContext, final long currentTimeMillis) {
        final long lastLogTime = AcPreferences.getBroadcastDate(applicationContext);
        // DateUtils.isToday compares against the device's current day in its local time zone.
        // Example: with a count of 199 today the check passes, a logged change raises the count to
        // 200, and the next change today returns false. The first call on a later day stores the
        // new date, resets the count to 0 and passes.
        if (DateUtils.isToday(lastLogTime)) {

            int currentCount = AcPreferences.getBroadcastCount(applicationContext);
            Log2.i("RDD_AdvanceCalling", "BC : 200 :Current count : " + currentCount);
            if (currentCount >= 200) {
                return false;
            }
        } else {
            Log2.i("RDD_AdvanceCalling", "Date changed, Reset all caps");
            AcPreferences.setBroadcastDate(applicationContext, currentTimeMillis);
            AcPreferences.setBroadcastCount(applicationContext, 0);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.i("RDD_AdvanceCalling", "SettingsChangeService onDestroy()");
    }

    @Override
    public void onHandleWork(final Intent intent) {
        // A task other than prepare or start, or a missing task extra, makes this method do
        // nothing.
        final String task = intent.getStringExtra("task");

        if ("prepare".equals(task)) {
            Log2.i("RDD_AdvanceCalling", "SettingsChangeService Prepare ENTER");
            try {
                final String setting = intent.getStringExtra("setting");
                final String oldValue = intent.getStringExtra("previous_value");
                final String newValue = intent.getStringExtra("new_value");
                // The timestamp defaults to now when the extra is absent; it is what the cap check
                // stores when it resets the day.
                final long currentCurrentTimeMillis = intent.getLongExtra("time_stamp", System.currentTimeMillis());

                Log2.i("RDD_AdvanceCalling", "Key : " + setting
                        + " : Prev: " + oldValue
                        + " : New Value : " + newValue);

                // When isMvm holds, the change is dropped whether or not disabling the components
                // succeeded.
                if (DeviceInfoUtils.isMvm(this)) {
                    Log2.i("RDD_AdvanceCalling", "App is MVM. Disabling RDD Receivers in MyVerizon");
                    final boolean isDisabledAfterBoot = DeviceInfoUtils.disableRddComponents(this);
                    if (isDisabledAfterBoot) {
                        Log2.i("RDD_AdvanceCalling", "Disabling RDD components in MVM is successful.");
                    }
                    Log2.i("RDD_AdvanceCalling", "Donot handle.. Just return.");
                    return;
                }
                if (!DeviceInfoUtils.isVerizonDeviceOrSim(this)) {
                    Log2.i("RDD_AdvanceCalling", "Not a verizon device or sim. Just return");
                    return;
                }

                int flag = AcPreferences.getAdvanceCallingState(this);

                // Only state 0 lets the change through; the same stored state decides the payload
                // shape in the upload service.
                if (flag != 0) {
                    Log2.i("RDD_AdvanceCalling", "Advance Calling is not enabled.");
                    return;
                }

                final String action = intent.getStringExtra("action");
                Log2.i("RDD_AdvanceCalling", "Action : " + action);

                // If the action is not setting changed.
                if (!action.equals("com.pelvatix.provider.ACTION_SETTING_CHANGED")) {
                    Log2.i("RDD_AdvanceCalling", "Not settings change..Just return.");
                    return;
                }

                // The cap is checked before the support test, so unsupported keys never raise the
                // count, but they can still trigger the day reset inside isWithinBroadcastCap.
                if (isWithinBroadcastCap(this, currentCurrentTimeMillis)) {
                    if (!SettingsChangeService.isSupportedSetting(setting)) {
                        Log2.i("RDD_AdvanceCalling", "Setting not supported.");
                        return;
                    }

                    final String lastKey = AcPreferences.getLastSettingKey(this);


                    // If Last key and Last Value is same, don't log.
                    if (lastKey.equals(setting) && AcPreferences.getLastSettingValue(this).equals(newValue)) {
                        Log2.i("RDD_AdvanceCalling", "Settings is same as last known. Dont log");
                    } else {
                        AcPreferences.setLastSettingKey(this, setting);
                        AcPreferences.setLastSettingValue(this, newValue);

                        // The count rises only for changes that pass the duplicate check, and the
                        // following logger call writes nothing to SettingsHistory.
                        deductBroadcastCap(this);
                        SettingsChangeService.logSettingChangeDisabled(this, setting, oldValue, newValue, currentCurrentTimeMillis);
                    }
                } else {
                    Log2.i("RDD_AdvanceCalling", "BC cap reached. Dont do anything");
                }
            } catch (final Throwable t) {
                Log2.e("RDD_AdvanceCalling", "Exception in SettingsChangeReceiver : " + t);
            }
            Log2.i("RDD_AdvanceCalling", "SettingsChangeReceiver prepare EXIT");
        } else if ("start".equals(task)) {
            Log2.i("RDD_AdvanceCalling", "SettingsChangeService start ENTER");
            try {
                // The start task applies no cap, support or duplicate filtering; it records the
                // extras exactly as given.
                logSettingChange(intent.getStringExtra("setting"),
                        intent.getStringExtra("previous_value"),
                        intent.getStringExtra("new_value"),
                        intent.getLongExtra("time_stamp", System.currentTimeMillis()));
            } catch (final Throwable t) {
                Log2.e("RDD_AdvanceCalling", "Exception in SettingsChangeService onHandleIntent: " + t);
            } finally {
                // Runs even if opening or adding throws, so the field is pruned, closed and
                // cleared after every start task.
                deInitialize();
            }
            Log2.i("RDD_AdvanceCalling", "SettingsChangeReceiver start EXIT");
        }
    }
}
