/*
 * Shows a prompt about turning on voice over LTE, wiring a do-not-show-again checkbox, a dismiss
 * button, a support link and an activate button in onCreate. Checking the box and tapping any of
 * the other three controls builds a WiFiCallingNotificationDTO from device and subscriber data. It
 * attaches a VolteCallingAlertNotification carrying the prompt's stored type and reason, and saves
 * the DTO through UploadRecordStore; dismiss, link and activate first disable the settings-change
 * receiver. PrefStore holds the shared state: the checkbox writes the do-not-show flag, each
 * record reads the not-shown type and reason keys, and activate clears the activated flag.
 * Activate then opens a calling-settings screen, trying an assistive JSON route before
 * device-specific screens and the general settings page.
 */
package com.pelvatix.mips.services.self.wificalling.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvatix.mips.services.self.wificalling.dto.VolteCallingAlertNotification;
import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingNotificationService;
import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutIds;
import unnamed.DeviceInfoProvider;
import unnamed.AppLogger;
import unnamed.UploadRecordStore;
import unnamed.PrefStore;
import unnamed.ConnectivityUtils;
import unnamed.WifiCallingSettings;
import unnamed.SubscriberInfo;
import unnamed.ViewIds;

public class SELFWifiCallingVolteEnableRequestActivity extends Activity {

    /**
     * Prefix put before every AppLogger message from this screen, including those logged from the
     * listeners.
     */
    public static String TAG = "SELFWifiCallingEnableRequestActivity";



    /**
     * All views and listeners are set up inside one try, so an Exception from the layout or a view
     * lookup is only logged and the rest of the wiring is skipped. The listeners' bodies run later
     * on user taps and are not covered by this outer catch.
     */
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(LayoutIds.self_volte_calling_activity);
            // Opened by the notification's Learn More: the click is reported and the notification
            // taken down once, not again when the screen is recreated.
            if (savedInstanceState == null && "com.pelvatix.mips.services.self.wificalling.volteEnable".equals(getIntent().getAction()))
                new SELFWifiCallingNotificationService().onReceive(this, getIntent());

            // The checkbox starts from WifiCallingSettings.isNotificationDisabled. Because
            // setChecked runs before the listener is attached, restoring the saved state records
            // no event and writes no preference.
            CheckBox cbox = (CheckBox) findViewById(ViewIds.checkbox_disable);
            boolean donotshowAgain = WifiCallingSettings.isNotificationDisabled(getApplicationContext());
            cbox.setChecked(donotshowAgain);
            cbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppLogger.log(TAG + " disableWifiCallingNotification value " + isChecked, true);
                    // The do-not-show flag is written for both states before branching, so it
                    // always matches the box even though only checking it produces a record.
                    PrefStore.putBoolean(getApplicationContext(), "PREF_KEY_DO_NOT_SHOW_AGAIN", isChecked);
                    // Checking the box records a "doNotShowAgain" event. Unchecking only calls
                    // WifiCallingSettings.resetNotificationState and records nothing.
                    if (isChecked) {


                        // The reason this prompt was shown is read from preferences and copied
                        // into the event. An unset key gives whatever PrefStore.getString returns for a
                        // missing key.
                        String pdwcNotShownType = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
                        String pdwcNotShownReason = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
                        // Suppression is applied before the record is built, so a failure while
                        // gathering device data in the DTO constructor still leaves the
                        // notification suppressed.
                        WifiCallingSettings.suppressNotification(getApplicationContext());
                        // The same constructor shape is used for every event on this screen: make,
                        // model, firmware, current time in milliseconds, an event name, IMEI, MDN,
                        // MVS version and the prepay flag. Only the event name string tells the
                        // four records apart.
                        WiFiCallingNotificationDTO notificationDTO = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(), System.currentTimeMillis(),
                                "doNotShowAgain", ConnectivityUtils.getImei(getApplicationContext()),
                                SubscriberInfo.getMdn(getApplicationContext()), WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));

                        // The first argument is false in every record built here; the type and
                        // reason strings are the ones read from preferences just above.
                        VolteCallingAlertNotification volteNotification = new VolteCallingAlertNotification(false, pdwcNotShownType, pdwcNotShownReason);
                        notificationDTO.setVolteNotification(volteNotification);

                        UploadRecordStore.getInstance().saveRecord(getApplicationContext(), notificationDTO);
                    }else {
                        // Unchecking writes false to the preference and resets state through
                        // WifiCallingSettings, without building or saving a record.
                        WifiCallingSettings.resetNotificationState(getApplicationContext());
                    }
                }
            });
            RoundRectButton buttonDismiss = (RoundRectButton) findViewById(ViewIds.btn_dismiss);
            buttonDismiss.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Any Throwable while reading preferences, disabling the receiver or saving
                    // the record is swallowed, so the screen still closes.
                    try {
                        String pdwcNotShownType = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
                        String pdwcNotShownReason = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
                        // The receiver is named by its fully qualified class string and disabled
                        // before the record is saved.
                        WifiCallingSettings.disableReceiver(getApplicationContext(), "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                        WiFiCallingNotificationDTO notificationDTO = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(), System.currentTimeMillis(),
                                "volteDismissClicked", ConnectivityUtils.getImei(getApplicationContext()),
                                SubscriberInfo.getMdn(getApplicationContext()), WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));

                        VolteCallingAlertNotification volteNotification = new VolteCallingAlertNotification(false, pdwcNotShownType, pdwcNotShownReason);
                        notificationDTO.setVolteNotification(volteNotification);

                        UploadRecordStore.getInstance().saveRecord(getApplicationContext(), notificationDTO);
                    } catch (Throwable e) {
                    }
                    // Runs after the try block, so dismissing closes the screen whether or not the
                    // record was saved.
                    finish();
                }
            });


            // The clickable link is appended to this text view, after whatever text the layout
            // already gives it.
            MFTextView supportlinkView = (MFTextView) findViewById(ViewIds.pdwcMsg);

            // The shown text and the address opened on tap are the same literal; changing one
            // without the other makes the link show one address and open another.
            SpannableString www = new SpannableString("https://www.carrier.example/solutions-and-services/hd-voice/");
            www.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Recording happens first and its failures are swallowed, so the browser
                    // intent below is still sent if building or saving the record fails.
                    try {
                        String pdwcNotShownType = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
                        String pdwcNotShownReason = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
                        WifiCallingSettings.disableReceiver(getApplicationContext(), "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                        WiFiCallingNotificationDTO notificationDTO = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(), System.currentTimeMillis(),
                                "volteSupportLinkClicked", ConnectivityUtils.getImei(getApplicationContext()),
                                SubscriberInfo.getMdn(getApplicationContext()), WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));

                        VolteCallingAlertNotification volteNotification = new VolteCallingAlertNotification(false, pdwcNotShownType, pdwcNotShownReason);
                        notificationDTO.setVolteNotification(volteNotification);

                        UploadRecordStore.getInstance().saveRecord(getApplicationContext(), notificationDTO);
                    } catch (Throwable e) {
                    }
                    // A plain ACTION_VIEW intent lets the system pick the app that handles the
                    // address.
                    Uri uri = Uri.parse("https://www.carrier.example/solutions-and-services/hd-voice/");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The default link styling is applied first and then overridden, so the link
                    // draws blue and without an underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.BLUE);
                }
            }, 0, www.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            supportlinkView.append(www);
            // A transparent highlight hides the colored block that would otherwise flash over the
            // link while it is pressed.
            supportlinkView.setHighlightColor(Color.TRANSPARENT);
            supportlinkView.setClickable(true);
            // LinkMovementMethod routes touch events to the ClickableSpan; without it the link's
            // onClick would never run.
            supportlinkView.setMovementMethod(LinkMovementMethod.getInstance());


            RoundRectButton buttonActivate = (RoundRectButton) findViewById(ViewIds.btn_activate);
            buttonActivate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Declared outside the try so the catch block can reuse the variable when it
                    // builds its settings-page intent.
                    Intent intent = null;
                    try {
                        String pdwcNotShownType = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
                        String pdwcNotShownReason = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");

                        WifiCallingSettings.disableReceiver(getApplicationContext(), "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                        WiFiCallingNotificationDTO notificationDTO = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(), System.currentTimeMillis(),
                                "volteActivateClick", ConnectivityUtils.getImei(getApplicationContext()),
                                SubscriberInfo.getMdn(getApplicationContext()), WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));

                        VolteCallingAlertNotification volteNotification = new VolteCallingAlertNotification(false, pdwcNotShownType,  pdwcNotShownReason);
                        notificationDTO.setVolteNotification(volteNotification);

                        // The record is saved before any settings screen is started, so a failed
                        // launch further down does not lose the activate event.
                        UploadRecordStore.getInstance().saveRecord(getApplicationContext(), notificationDTO);

                        // Tapping activate writes false to the activated flag; nothing in this
                        // class sets it to true.
                        PrefStore.putBoolean(getApplicationContext(), "PREF_KEY_VOLTE_ACTIVATED", false);

                        String manufacturer = Build.MANUFACTURER;
                        AppLogger.log(TAG+"  Build.MANUFACTURER "+manufacturer+"Model "+WifiCallingSettings.getDeviceModel()+" Os Version "+WifiCallingSettings.getDeviceOSVersion(), true);

                        // The assistive JSON is looked up by device model and OS version. A
                        // non-empty result takes priority over every hard-coded screen below.
                        String assistiveJson = WifiCallingSettings.getAssistiveJson(getApplicationContext(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getDeviceOSVersion());

                         if(!TextUtils.isEmpty(assistiveJson)) {
                             AppLogger.log(TAG+"  Assistive Json not empty", true);
                             // The JSON is passed on as is, and the method returns without trying
                             // the device-specific screens.
                             WifiCallingSettings.openAssistiveSetting(getApplicationContext(), assistiveJson);
                             AppLogger.log(TAG +"  Assistive Json "+assistiveJson, true);
                             return;
                         }else {
                             AppLogger.log(TAG+"  Assistive Json empty", true);
                             // The branch depends on SDK level first and manufacturer second. For
                             // example, a device on API 30 whose manufacturer does not match the
                             // string below gets the settings app's AdvancedCallingSwitchActivity.
                             // If that activity is missing, startActivity throws
                             // ActivityNotFoundException and the outer catch opens the settings
                             // home page.
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                 // API 28
                                 if (manufacturer.equalsIgnoreCase("Samsung")) {

                                     intent = new Intent(Intent.ACTION_MAIN);
                                     intent.setClassName("com.samsung.advancedcalling", "com.samsung.advancedcalling.VzwAdvancedCalling");
                                     // FLAG_ACTIVITY_NEW_TASK starts the target in its own task
                                     // rather than stacking it on this prompt.
                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                     startActivity(intent);

                                 } else {
                                     intent = new Intent(Intent.ACTION_MAIN);
                                     intent.setClassName("com.android.settings", "com.android.settings.Settings$AdvancedCallingSwitchActivity");
                                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                     startActivity(intent);
                                 }
                                 AppLogger.log(TAG + " Start Phone activity to enable WiFI setting", false);
                                 return;
                             }else {
                                // Below API 28, the manufacturer decides between two explicit
                                // calling activities, tried in an order set by SDK level, or the
                                // general settings page.
                                if (manufacturer.equalsIgnoreCase("Samsung")) {
                                    // Below API 28 the two candidate activities are tried in an
                                    // order set by SDK level. At API 24 or lower the phone app's
                                    // activity goes first and the vendor app's second. For
                                    // example, API 26 is above N, so the vendor app is tried first
                                    // and the phone app only if that start throws.
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                                        // API 24 and below
                                        try {
                                            intent = new Intent(Intent.ACTION_MAIN);
                                            intent.setClassName("com.android.phone", "com.android.phone.VzwAdvancedCalling");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            AppLogger.log(TAG + " Samsung Start Setting activity to enable WiFI setting", false);
                                        } catch (Throwable phoneError) {
                                            // Fallback when the phone app's activity cannot be
                                            // started. If this second start also throws, the error
                                            // reaches the outer catch and the settings home page
                                            // is opened.
                                            intent = new Intent(Intent.ACTION_MAIN);
                                            intent.setClassName("com.samsung.advancedcalling", "com.samsung.advancedcalling.VzwAdvancedCalling");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            AppLogger.log(TAG + " Samsung Start Setting activity to enable WiFI setting", false);

                                        }
                                    } else {
                                        // API 25 to 27
                                        try {
                                            intent = new Intent(Intent.ACTION_MAIN);
                                            intent.setClassName("com.samsung.advancedcalling", "com.samsung.advancedcalling.VzwAdvancedCalling");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            AppLogger.log(TAG + " Samsung Start Setting activity to enable WiFI setting", false);
                                        } catch (Throwable samsungError) {
                                            // The same two activities as the API 24 branch, tried
                                            // in reverse order. A throw here also falls through to
                                            // the outer catch.
                                            intent = new Intent(Intent.ACTION_MAIN);
                                            intent.setClassName("com.android.phone", "com.android.phone.VzwAdvancedCalling");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            AppLogger.log(TAG + " Samsung Start Setting activity to enable WiFI setting", false);
                                        }
                                    }
                                    // The return ends the activate handling for this manufacturer,
                                    // so none of the generic settings-page code below runs once
                                    // one of the two activities has been tried.
                                    return;
                                } else {
                                    // "android.settings.SETTINGS" is the action string of
                                    // Settings.ACTION_SETTINGS, the system settings home screen.
                                    intent = new Intent("android.settings.SETTINGS");
                                    // CLEAR_TASK together with NEW_TASK clears the task the
                                    // settings screen lands in, so it opens fresh at its home page
                                    // rather than on an earlier settings screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    AppLogger.log(TAG + " Else Start Setting home page activity to enable WiFI setting", false);
                                    return;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any failure above falls back to the settings home page
                        intent = new Intent("android.settings.SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        AppLogger.log(TAG + " Exception Start Setting home page activity to enable WiFI setting", false);
                    }
                }
            });
        } catch (Exception e) {
            // Only the tag and a fixed message are logged; the exception itself is discarded, so
            // the cause of a failed setup does not appear in the log.
            AppLogger.log(TAG + " Exception volte start activity", false);
        }
    }
}
