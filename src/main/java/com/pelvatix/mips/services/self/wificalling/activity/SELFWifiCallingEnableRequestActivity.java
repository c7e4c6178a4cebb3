/*
 * Shows a screen for turning on Wi-Fi calling, with a do-not-show-again checkbox, a dismiss
 * button, a support link and an activate button, all wired in onCreate. Dismiss, the link and
 * activate each read the notification type and reason stored in PrefStore, disable the
 * setting-change receiver by class name, and save a feedback record labelled with their own event
 * through UploadRecordStore. The checkbox instead persists the choice and then suppresses or
 * resets the notification state. Activate then opens a settings screen chosen by an assistive
 * lookup, the API level and the manufacturer, falling back to general Settings when a launch
 * throws.
 */
package com.pelvatix.mips.services.self.wificalling.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelvatix.mips.services.self.wificalling.dto.WiFiCallingNotificationDTO;
import com.pelvatix.mips.services.self.wificalling.dto.WifiCallingAlertNotification;
import com.pelvatix.mips.services.self.wificalling.service.SELFWifiCallingNotificationService;
import com.cybemex.hss.myverizon.rdd.views.MFTextView;
import com.cybemex.hss.myverizon.rdd.views.RoundRectButton;

import unnamed.LayoutResources;
import unnamed.DeviceInfoProvider;
import unnamed.AppLogger;
import unnamed.UploadRecordStore;
import unnamed.PrefStore;
import unnamed.ConnectivityUtils;
import unnamed.WifiCallingSettings;
import unnamed.SubscriberInfo;
import unnamed.ViewIds;

/**
 * Keeps no state of its own; everything a handler needs is read from PrefStore or
 * WifiCallingSettings when it runs.
 */
public class SELFWifiCallingEnableRequestActivity extends Activity{
	
	/**
	 * Prefix for the activity's log lines.
	 */
	public static String logTag = "SELFWifiCallingEnableRequestActivity";

	@Override
	public void onCreate(Bundle savedInstanceState){

		// Any exception thrown while building the screen, including one from inflating the layout,
		// is only logged, so handlers wired after the failing step are not attached.
		try {
			super.onCreate(savedInstanceState);
			setContentView(LayoutResources.self_wifi_calling_activity);
			// Opened by the notification's Learn More: the click is reported and the notification
			// taken down once, not again when the screen is recreated.
			if (savedInstanceState == null && "com.pelvatix.mips.services.self.wificalling.enable".equals(getIntent().getAction()))
				new SELFWifiCallingNotificationService().onReceive(this, getIntent());


			// The checkbox starts from the stored disabled state and is checked before its
			// listener is attached, so setting it here does not fire the listener or save a
			// record.
			CheckBox disableCb = (CheckBox) findViewById(ViewIds.checkbox_disable);
			boolean isCheckBoxEnabled = WifiCallingSettings.isNotificationDisabled(getApplicationContext());
			disableCb.setChecked(isCheckBoxEnabled);
			disableCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					// Runs on every toggle: the preference is written whichever way it goes, and
					// only the checked case saves a feedback record.
					AppLogger.log("disableWifiCallingNotification value "+arg1,true);
					// Persist the "do not show again" choice
					PrefStore.putBoolean(getApplicationContext(),"PREF_KEY_DO_NOT_SHOW_AGAIN",arg1);
					if(arg1){
						// Type and reason saved when the notification was shown, carried into the
						// record so the feedback says which notification it answers.
						String contentType = PrefStore.getString(getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
						String contentStatus = PrefStore.getString(getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON");
						WifiCallingSettings.suppressNotification(getApplicationContext());
						WiFiCallingNotificationDTO customerNotificationFeedback = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(),WifiCallingSettings.getDeviceModel(),WifiCallingSettings.getFirmwareVersion(),System.currentTimeMillis(), "doNotShowAgain", ConnectivityUtils.getImei(getApplicationContext()),SubscriberInfo.getMdn(getApplicationContext()),WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));
						// The alert flag is false in every record built on this screen; only the
						// event label differs ("doNotShowAgain", "dismissClicked",
						// "supportLinkClicked", "activateClick").
						WifiCallingAlertNotification wifiCallingAlert = new WifiCallingAlertNotification(false,contentType,contentStatus);
						customerNotificationFeedback.setWifiNotification(wifiCallingAlert);
						UploadRecordStore.getInstance().saveRecord(getApplicationContext(), customerNotificationFeedback);
					}else{
						// Unchecking saves no record; it only resets the notification state that
						// suppressNotification set.
						WifiCallingSettings.resetNotificationState(getApplicationContext());
					}
				}


			});
			RoundRectButton dismiss = (RoundRectButton) findViewById(ViewIds.btn_dismiss);

			dismiss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Failures while building or saving the record are swallowed so that finish()
					// below still runs and the screen always closes.
					try {
						String contentType = PrefStore.getString(getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
						String contentStatus = PrefStore.getString(getApplicationContext(),"PREF_KEY_VOWIFI_NOT_SHOWN_REASON");

						//if user clicked dismissed button, i.e. supressed
						WifiCallingSettings.disableReceiver(getApplicationContext(),"com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
						WiFiCallingNotificationDTO customerNotificationFeedback = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(),WifiCallingSettings.getDeviceModel(),WifiCallingSettings.getFirmwareVersion(),System.currentTimeMillis(), "dismissClicked", ConnectivityUtils.getImei(getApplicationContext()),SubscriberInfo.getMdn(getApplicationContext()),WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));
						WifiCallingAlertNotification wifiCallingAlert = new WifiCallingAlertNotification(false,contentType,contentStatus);
						customerNotificationFeedback.setWifiNotification(wifiCallingAlert);
						UploadRecordStore.getInstance().saveRecord(getApplicationContext(), customerNotificationFeedback);
					} catch (Throwable e) {
					}
					finish();					
				}
			});

			// The clickable link is appended after whatever text the layout already holds in this
			// view.
			MFTextView myTextView = (MFTextView) findViewById(ViewIds.pdwcMsg);

			SpannableString myString = new SpannableString("https://www.carrier.example/support/wifi-calling-faqs/");
			// The span covers the whole string, from 0 to its length, so a tap anywhere on the
			// link text reaches onClick.
			myString.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {// remove underline
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					// Without the underline, the blue colour is what marks the text as a link.
					ds.setColor(Color.BLUE);
				}

				@Override
				public void onClick(View widget) {

						//log click on support link here
						try {
                            // Same record as dismiss, but labelled "supportLinkClicked", and the
                            // screen stays open afterwards.
                            String contentType = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
                            String contentStatus = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");

                            WifiCallingSettings.disableReceiver(getApplicationContext(), "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
                            WiFiCallingNotificationDTO customerNotificationFeedback = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(), System.currentTimeMillis(), "supportLinkClicked", ConnectivityUtils.getImei(getApplicationContext()), SubscriberInfo.getMdn(getApplicationContext()), WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));
                            WifiCallingAlertNotification wifiCallingAlert = new WifiCallingAlertNotification(false, contentType, contentStatus);
                            customerNotificationFeedback.setWifiNotification(wifiCallingAlert);
                            UploadRecordStore.getInstance().saveRecord(getApplicationContext(), customerNotificationFeedback);
                        } catch (Throwable e) {
                        }
						// Opened after the record attempt, whose errors are swallowed, so the
						// browser opens even when saving fails.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.carrier.example/support/wifi-calling-faqs/"));
						startActivity(browserIntent);

				}
			}, 0, myString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			myTextView.append(myString);
			// Transparent so the pressed link gets no highlight background.
			myTextView.setHighlightColor(Color.TRANSPARENT);
			myTextView.setClickable(true);
			// ClickableSpan only receives taps when the view uses LinkMovementMethod; without it
			// the link is plain text.
			myTextView.setMovementMethod(LinkMovementMethod.getInstance());


			RoundRectButton activate = (RoundRectButton) findViewById(ViewIds.btn_activate);

			activate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One try covers the record and every launch below: an exception here, such as
					// a missing activity on the API 28+ path, ends up opening general Settings.
					try {
						String contentType = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_TYPE");
						String contentStatus = PrefStore.getString(getApplicationContext(), "PREF_KEY_VOWIFI_NOT_SHOWN_REASON");

						WifiCallingSettings.disableReceiver(getApplicationContext(), "com.pelvatix.mips.services.self.wificalling.receiver.SELFWiFiCallingSettingChangeReceiver");
						WiFiCallingNotificationDTO customerNotificationFeedback = new WiFiCallingNotificationDTO(WifiCallingSettings.getDeviceMake(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getFirmwareVersion(), System.currentTimeMillis(), "activateClick", ConnectivityUtils.getImei(getApplicationContext()), SubscriberInfo.getMdn(getApplicationContext()), WifiCallingSettings.getMvsVersion(getApplicationContext()), DeviceInfoProvider.isPrepayDevice(getApplicationContext()));
						WifiCallingAlertNotification wifiCallingAlert = new WifiCallingAlertNotification(false, contentType, contentStatus);
						customerNotificationFeedback.setWifiNotification(wifiCallingAlert);
						UploadRecordStore.getInstance().saveRecord(getApplicationContext(), customerNotificationFeedback);
						// Stores false under the activated key before any settings screen opens.
						PrefStore.putBoolean(getApplicationContext(),"PREF_KEY_VOLTE_ACTIVATED",false);
						AppLogger.log(logTag +" Build.MANUFACTURER " + android.os.Build.MANUFACTURER +
								"Model " +WifiCallingSettings.getDeviceModel()+" Os Version "+
								WifiCallingSettings.getDeviceOSVersion(),true);
						//check in assistive json
						String model = WifiCallingSettings.getAssistiveJson(getApplicationContext(), WifiCallingSettings.getDeviceModel(), WifiCallingSettings.getDeviceOSVersion());
						// isEmpty treats null and "" alike, so a lookup that returns nothing drops
						// through to the built-in chain.
						if (!TextUtils.isEmpty(model)) {
							WifiCallingSettings.openAssistiveSetting(getApplicationContext(),model);
							AppLogger.log(logTag +" Assistive Json not empty " + model,true);
						} else {
							AppLogger.log(logTag +" Assistive Json empty",true);
								// From API 28 (P) the choice rests only on the manufacturer
								// string, with no inner fallback; a launch failure goes to the
								// outer catch.
								if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
									if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
										Intent intent = new Intent(Intent.ACTION_MAIN);
										intent.setClassName("com.samsung.android.app.telephonyui",
												"com.samsung.android.app.telephonyui.callsettings.ui.preference.CallSettingsActivity");
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} else {
										Intent intent1 = new Intent(Intent.ACTION_MAIN);
										intent1.setClassName("com.android.phone", "com.android.phone.CallFeaturesSetting");
										intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent1);
									}
									AppLogger.log(logTag +" Start Phone activity to enable WiFI setting",false);
									return;
								}
								else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
									try {
										// The package tried first depends on the API level:
										// com.android.phone up to API 24 (N), the manufacturer's
										// package above it; for example, an API 26 device tries
										// the manufacturer's package first.
										if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N) {
											Intent intent = new Intent(Intent.ACTION_MAIN);
											intent.setClassName("com.android.phone",
													"com.android.phone.VzwAdvancedCalling");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											AppLogger.log(logTag + " Samsung Start Setting activity to enable WiFI setting", false);
											return;
										}
										else{
												Intent intent = new Intent(Intent.ACTION_MAIN);
												intent.setClassName("com.samsung.advancedcalling",
														"com.samsung.advancedcalling.VzwAdvancedCalling");
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												AppLogger.log(logTag + " Samsung Start Setting activity to enable WiFI setting", false);
												return;
										}
									}  catch (Throwable ex) {
										// Retries with the two packages swapped, so each API range
										// tries both components before giving up; for example, on
										// API 26 com.android.phone is tried second.
										try{
											if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N) {
												Intent intent = new Intent(Intent.ACTION_MAIN);
												intent.setClassName("com.samsung.advancedcalling",
														"com.samsung.advancedcalling.VzwAdvancedCalling");
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												AppLogger.log(logTag + " Samsung Start Setting activity to enable WiFI setting", false);
												return;
											}
											else{
												Intent intent = new Intent(Intent.ACTION_MAIN);
												intent.setClassName("com.android.phone",
														"com.android.phone.VzwAdvancedCalling");
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												startActivity(intent);
												AppLogger.log(logTag + " Samsung Start Setting activity to enable WiFI setting", false);
												return;
											}
										} catch (Throwable exg) {
											// Reached only when both components fail to launch;
											// general Settings is the last resort.
											Intent intent2 = new Intent(Settings.ACTION_SETTINGS);
											intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent2);
											AppLogger.log(logTag +" Exception Start Setting home page activity to enable WiFI setting",false);
											return;
										}
									}
								}
								else {
									// Other manufacturers below API 28 get general Settings
									// straight away, with no specific screen tried.
									Intent intent3 = new Intent(Settings.ACTION_SETTINGS);
									intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent3);
									AppLogger.log(logTag + " Else Start Setting home page activity to enable WiFI setting", false);
									return;
								}
						}
					}  catch (Throwable ex) {
						// Catches anything thrown in the handler, including a failed launch on the
						// API 28+ path, and opens general Settings instead; unlike dismiss,
						// activate never calls finish().
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						AppLogger.log(logTag +" Exception Start Setting home page activity to enable WiFI setting",false);
						return;
					}

				}
			});
		}catch(Exception ex){
			// The message does not include the exception, so only the fact of a failure is
			// recorded.
			AppLogger.log(logTag +" Exception in wificalling activity start.",false);
		}
	}
}
