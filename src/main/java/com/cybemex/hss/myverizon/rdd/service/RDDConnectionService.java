/*
 * Runs an Android service that opens a remote diagnostic connection to a dashboard server, and
 * later tears it down for timeout, user or portal termination. onStartCommand dispatches on the
 * intent action. The connect action goes through connectWithToken, which picks a token and then,
 * on a worker thread, chooses a network route: internet, a Network from NetworkProvider, starting
 * the APN, or the existing APN with a 30-second refresh alarm. While the service lives, listeners
 * registered in onCreate publish the latest service state, signal strength and ambient temperature
 * into static fields. Refused connects, the end of the worker thread and disconnect all finish
 * through releaseAndStop.
 */
package com.cybemex.hss.myverizon.rdd.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Network;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.cybemex.hss.myverizon.rdd.receiver.RDDWAPMessageReceiver;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ApnChecker;
import unnamed.ApnConnector;
import unnamed.NotificationChannelFactory;
import unnamed.ColorResources;
import unnamed.ConnectivityUtils;
import unnamed.DeviceInfoUtils;
import unnamed.DrawableResources;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.Log2;
import unnamed.NetworkProvider;
import unnamed.NotificationBuilderFactory;
import unnamed.PhoneConstants;
import unnamed.RddConnectionClient;
import unnamed.RddPreferences;
import unnamed.StatusReporter;
import unnamed.StringResources;

public class RDDConnectionService extends Service {
	/**
	 * Guards against a second worker thread. It is set true just before the thread starts and
	 * reset to false when the thread ends or a connect is refused. While it is true, a repeated
	 * connect only reports the current link state for pound-diag requests; any other repeat is
	 * ignored.
	 */
	public boolean connectionActive = false;

	/**
	 * A token that arrived through the WAP receiver wins over the intent's token. For example, if
	 * the WAP token is "A" and tok is "B", "A" is used. Passing enable as true bypasses the
	 * permanently-disabled check.
	 */
	public final void connectWithToken(final String tok, final boolean enable, final boolean isPoundDiag,
								  final boolean useInternet, final String trigger, final String msgRecievedTime) {
		final Context context = getApplicationContext();

		if (enable == false && RddPreferences.isPermanentlyDisabled(context)) {
			Log2.log("It is permanently disabled, do not connect");
			StatusReporter.report(context, "It is permanently disabled, do not connect");

			connectionActive = false;
			Log2.log("Stop RDDConnectionService Service");
			releaseAndStop();
		} else {
			// Check whether WAPMessageReceiver got a token
			final String tokenFromWap = RDDWAPMessageReceiver.getToken();
			final String tokenFromIntent = tok;

			final String token = (tokenFromWap != null)? tokenFromWap : tokenFromIntent;

			// Tokens are masked as *** so their values never reach the log; an absent token prints
			// as null.
			Log2.log("tokenFromWap : " + (tokenFromWap != null ? "***" : null)
					+ "   tokenFromIntent: " + (tokenFromIntent != null ? "***" : null));

			if (connectionActive == false) {
				// Kept for a later UserTerminated message to the server.
				RDDConnectionService.token = token;

				// Only pound diag requests may go on without a token

				if(!isPoundDiag && token==null){
					Log2.log("Token is null. Do not try to connect.");
					StatusReporter.report(context, "Token is null, do not connect");

					// Client state is cleaned up before stopping, because no worker thread will
					// run for this request.
					RddConnectionClient.cleanUp(context);

					connectionActive = false;
					Log2.log("Stop RDDConnectionService Service");
					releaseAndStop();

					return;
				}

					// The flag is set before the thread starts, so a connect arriving while the
					// thread spins up takes the already-active branch instead of starting another
					// thread.
					connectionActive = true;

					// Network work runs off the main thread. Whichever branch runs below, the
					// thread body ends by clearing connectionActive and stopping the service.
					new Thread(new Runnable() {
						public void run() {
							Log2.log("RDDConnectionService Persistent Connection Thread enter!");

							// When roaming, only the roaming status is reported; the thread then
							// falls through to stop the service.
							if (ConnectivityUtils.isRoaming(context)) {
								Log2.log("Roaming, can't connect.");
								StatusReporter.report(context, StatusReporter.roamingStatus);

							} else {

							try {
								// The dashboard URL's host becomes the APN routing host. A
								// malformed URL throws here, and the generic catch below reports
								// it, skipping every connect attempt.
								final String dashboardUrl = RddConnectionClient.getDashboardUrl(context);
								String rddHostName = new URL(dashboardUrl).getHost();
								ApnConnector.setMode(5);
								ApnConnector.setRoutingHostName(rddHostName);
								Log2.log("Set APN routing hostname: " + rddHostName);

								// Route order: an explicit internet request comes first. Next, a
								// Network is fetched when the APN is not ready and ApnChecker
								// supports the device. Otherwise the APN is started if it is
								// neither ready nor connected. Otherwise the existing APN is used.
								if (useInternet) {
									RddConnectionClient rwmc = new RddConnectionClient();
									Log2.log("useInternet is true, Using old APN library for care pull.");
									String phone = getPhoneIdentifier(context);
									rwmc.connect(context, phone, token, isPoundDiag, trigger, msgRecievedTime,null);
								} else if (!PhoneConstants.isApnReady() && ApnChecker.isSupported(context)) {
									Log2.log("Using new APN library for care pull.");
									Network network = NetworkProvider.getNetwork(context);
									// A null Network means no connect on this request.
									// startApnConnection only broadcasts the APN-failed intent if
									// isApnReady is still false, and the thread then stops the
									// service.
									if (network != null) {
										Log2.log("network.hashCode() = " + network.hashCode());
										String phone = getPhoneIdentifier(context);
										RddConnectionClient rwmc = new RddConnectionClient();
										rwmc.connect(context, phone, token, isPoundDiag,
												trigger, msgRecievedTime, network);
									} else {
										Log2.log("network object is null.");
										startApnConnectionForService(RDDConnectionService.this, context);
									}
								} else if (!PhoneConstants.isApnReady() && !ApnConnector
										.isConnected(context)) {
									startApnConnectionForService(RDDConnectionService.this, context);
								} else {
									// Reached when the APN is ready, or when ApnChecker is
									// unsupported and ApnConnector reports a connection.
									Log2.log("Using old APN library for care pull.");
									// The periodic APN refresh is scheduled only on cellular LTE
									// devices, that is, when Wi-Fi is not connected.
									if (ConnectivityUtils.isWifiConnected(context)) {
										Log2.log("WIFI connected, no need to refresh APN");
									} else if (!DeviceInfoUtils.isLteDevice(context)) {
										Log2.log("Not a LTE Device, no need to refresh APN");
									} else {
										scheduleApnRefreshAlarm(context);
									}

									RddConnectionClient rwmc = new RddConnectionClient();

									String phone = getPhoneIdentifier(context);
									try {
										rwmc.connect(context, phone, token, isPoundDiag, trigger, msgRecievedTime,null);
									} finally {
										// Runs whether connect returns normally or throws.
										cancelApnRefreshAlarm(context);
									}
								}
							} catch (Exception e) {
								// Any exception from URL parsing, route selection or connect ends
								// here; the service is still stopped afterwards.
								Log2.log("Exception: " + e.getMessage());

								StatusReporter.report(context, "Exception happend in RDDConnectionService");
							}
						}
							connectionActive = false;
							Log2.log("Stop RDDConnectionService Service");
							releaseAndStop();
							Log2.log("RDDConnectionService Persistent Connection Thread exit!");
						}
					}).start();
			} else {
				// With a worker already running, pound-diag callers get an immediate established
				// or failed broadcast reflecting RddConnectionClient.isConnected. On established,
				// the client's established handler also runs.
				if (isPoundDiag) {

					if (RddConnectionClient.isConnected()) {

						Log2.log("RDDConnection Service : Send INTENT_ACTION_RDD_CONNECTION_ESTABLISHED - Pounddiag");
						Intent intent = new Intent("intent.action.rdd.connection.established");
						// The package restriction keeps the intent to this app, matching the local
						// broadcast used to send it.
						intent.setPackage(context.getApplicationContext().getPackageName());
						Log2.log("$$$  Local Broadcast intent.action.rdd.connection.established");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

						RddConnectionClient.onConnectionEstablished(context);

					} else {

						Log2.log("RDDConnection Service : Send INTENT_ACTION_RDD_CONNECTION_FAILED - Pounddiag");
						Intent intent = new Intent("intent.action.rdd.connection.failed");
						intent.setPackage(context.getApplicationContext().getPackageName());
						Log2.log("$$$  Local Broadcast intent.action.rdd.connection.failedsent");
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}

				}
			}
		}

	}

	/**
	 * Teardown order: clean up client state, record the disconnected flag, close the connection,
	 * cancel any APN refresh alarm, notify the client, clear the WAP-token flag, then stop the
	 * service.
	 */
	public final void disconnect(Context context) {
		RddConnectionClient.cleanUp(context);

		RddPreferences.setDisconnected(context, true);

		RddConnectionClient.closeConnection();

		// Cancel APN Refresh Alarm if Set before.
		cancelApnRefreshAlarm(context);

		RddConnectionClient.onDisconnected(context);

		RddPreferences.setWapTokenReceived(context, false);

		releaseAndStop();
	}

	/**
	 * Does nothing when the APN is ready. Otherwise it broadcasts the APN-failed intent so local
	 * listeners learn that no connection will follow, and reports the status.
	 */
	public final void startApnConnection(Context context) {
		if (PhoneConstants.isApnReady()) {
		} else {
			Log2.log("Can't start APN to connect!");
			Intent intent = new Intent("intent.action.rdd.connection.apn.failed");
			intent.setPackage(context.getApplicationContext().getPackageName());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			StatusReporter.report(context, "Failed to start APN to connect");
		}
	}

	/**
	 * Latest telephony service state, written by the phone-state listener registered in onCreate.
	 * It stays -1 until the first callback arrives.
	 */
	public static int getServiceState() {
		return serviceState;
	}
	public static void setServiceState(int state_) {
		serviceState = state_;
	}
	public static int serviceState = -1;

	/**
	 * Latest signal strength from the phone-state listener; it stays null until the first
	 * callback.
	 */
	public static SignalStrength getSignalStrength() {
		return signalStrength;
	}
	public static void setSignalStrength(SignalStrength signalStrength_) {
		signalStrength = signalStrength_;
	}
	public static SignalStrength signalStrength = null;

	/**
	 * Latest ambient temperature from the sensor listener. Integer.MIN_VALUE means no reading has
	 * arrived, for example on devices without the sensor.
	 */
	public static int getAmbientTemperature() {
		return ambientTemperature;
	}

	public static void setAmbientTemperature(int temperature_) {
		ambientTemperature = temperature_;
	}
	public static int ambientTemperature = Integer.MIN_VALUE;

	/**
	 * May stay null on a multi-SIM device when the carrier lookup throws, so every use below
	 * checks for null first.
	 */
	public TelephonyManager telephonyManager;
	public SensorManager sensorManager;
	public Sensor temperatureSensor;

	/**
	 * Static, so each onCreate replaces it with a new lock. onDestroy and releaseAndStop release
	 * it only when it is held.
	 */
	public static PowerManager.WakeLock wakeLock;
	public PhoneStateListener phoneStateListener;
	public SensorEventListener sensorListener;
	public Notification notification = null;

	/**
	 * The service is start-only; all requests arrive through onStartCommand actions.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Do not allow binding
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log2.log("RDDConnectionService onCreate()");

		BluetoothAdapter.getDefaultAdapter();
		// Multi-SIM devices use the carrier-specific TelephonyManager; single-SIM devices use the
		// system one.
		if (DeviceInfoUtils.isMultiSimDevice(getApplicationContext())) {
			try {
				telephonyManager = DeviceInfoUtils.getCarrierTelephonyManager(getApplicationContext());
			} catch (Exception e) {
				Log2.log("No northwind sim found");
			}
		}else{
			telephonyManager = (TelephonyManager) getApplication().getSystemService(
					Context.TELEPHONY_SERVICE);
		}
        // Each listener setup is wrapped in its own Throwable catch, so a failure in one still
        // lets the service finish onCreate and create the wake lock.
        try {
            phoneStateListener = new PhoneStateListener() {
			public void onServiceStateChanged(ServiceState serviceState) {
				super.onServiceStateChanged(serviceState);
				setServiceState(serviceState.getState());
			}

			public void onSignalStrengthsChanged(SignalStrength strength) {
				super.onSignalStrengthsChanged(strength);
				setSignalStrength(strength);
			}
			};
		}catch (Throwable ex) {
			Log2.log("Exception in RDDConnectionService onCreate new phoneStateListener: " + ex.getMessage());
		}
		try {
			if (phoneStateListener != null && telephonyManager != null) {
				telephonyManager.listen(phoneStateListener,
						PhoneStateListener.LISTEN_SERVICE_STATE	| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			}
		}catch (Throwable ex) {
			Log2.log("Exception in RDDConnectionService onCreate tm.listen(): " + ex.getMessage());
		}

		try {
			sensorManager = (SensorManager) getSystemService(
					Context.SENSOR_SERVICE);
			temperatureSensor = sensorManager.getDefaultSensor(
					Sensor.TYPE_AMBIENT_TEMPERATURE);

			if (sensorManager != null && temperatureSensor != null) {
				sensorListener = new SensorEventListener() {
				public void onAccuracyChanged(Sensor sensor, int accuracy) { }

				public void onSensorChanged(SensorEvent event) {
					// The ambient temperature sensor reports degrees Celsius in values[0], and the
					// cast truncates it; for example, 23.7 is stored as 23.
					setAmbientTemperature((int) event.values[0]);
				}
			};

				sensorManager.registerListener(sensorListener, temperatureSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		} catch (Throwable ex) {
			Log2.log("Exception in RDDConnectionService onCreate sensorManager listener: " + ex.getMessage());
		}
		PowerManager powerManager = (PowerManager) getSystemService(
				Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off; this code only creates
		// it.
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mvd:RDD");

	}

	@Override
	public void onDestroy() {
		// Unregisters the same listeners and releases the lock the same way releaseAndStop does,
		// without calling stopSelf.
		super.onDestroy();

		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if(sensorManager != null && temperatureSensor != null) {
			sensorManager.unregisterListener(sensorListener);
		}

		Log2.log("RDDConnectionService onDestroy()");

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	/**
	 * Each action is a separate command. Long work runs on threads so this method returns quickly.
	 */
	@Override
 public int onStartCommand(Intent intent, int flags, int startId) {
 Log2.log("RDDConnectionService onStartCommand() enter!" +  intent.getAction());

 String action = intent.getAction();
 Log2.log(action);

 if ("rdd.connect.connection".equals(action)) {

     // connectWithToken stores the token actually used in the static field, so a later
     // UserTerminated command can include it in the message to the server.
     String tok = intent.getStringExtra("tok");
     // Missing boolean extras default to false, so a bare connect intent is a normal,
     // non-pound-diag APN request.
     boolean enable = intent.getBooleanExtra("enable", false);
     boolean isPoundDiag = intent.getBooleanExtra("ispounddiag", false);
     boolean useInternet = intent.getBooleanExtra("useinternet", false);
     String trigger = intent.getStringExtra("trigger");
     String msgRecievedTime = intent.getStringExtra("msgRecievedTime");
     intent.getStringExtra("origin");

     connectWithToken(tok, enable, isPoundDiag, useInternet, trigger, msgRecievedTime);

				// Notification id 100 is used unless the device is flagged to skip foreground
				// mode.
				if (!DeviceInfoUtils.isForegroundDisabled(this)) {
					startForeground(100, buildForegroundNotification());
				}
			}  else if ("rdd.disconnect.connection".equals(action)) {

				Log2.log("Time is up, disconnect!");
				disconnect(this);
			} else if ("UserTerminated".equals(action)) {
				Log2.log("Disconnect command came from User. Sending message back to server.");

				String phoneIdentifier;

				phoneIdentifier = getPhoneIdentifier(this);

				// The token is the static one saved by the last connect. For example, phone
				// "5550100", token "t1" and time 1234 give "UserTerminated:5550100_t1_1234".
				String message = "UserTerminated" + ":" + phoneIdentifier + "_" + token + "_" + System.currentTimeMillis();

				// The message is sent before disconnect, while the connection is still open.
				RddConnectionClient.sendMessage(this, message);

				disconnect(this);
			} else if ("PortalTerminated".equals(action)) {

				Log2.log("Disconnect command came from server.");
				disconnect(this);

			} else if ("rdd.send.heartbeat".equals(action)) {
				RddConnectionClient.sendHeartbeat();
			} else if ("rdd.refresh.apn".equals(action)) {
				final Context context = this;
				// Delivered every 30 seconds by the alarm from scheduleApnRefreshAlarm. It
				// re-applies the routing host before refreshing, and only a malformed URL is
				// caught.
				new Thread(new Runnable() {
					public void run() {
						Log2.log("RDDConnectionService APN REFRESH Thread enter!");
						try {
							final String dashboardUrl = RddConnectionClient.getDashboardUrl(context);
							String rddHostName = new URL(dashboardUrl).getHost();
							ApnConnector.setMode(5);
							ApnConnector.setRoutingHostName(rddHostName);
							Log2.log("Set APN routing hostname: " + rddHostName);
							ApnConnector.refresh(context, true);
						} catch (MalformedURLException e) {
							Log2.log("MalformedURLException: " + e.getMessage());
						}
						Log2.log("RDDConnectionService APN REFRESH Thread exit!");
					}
				}).start();
			}
			else 
			{
				// A retry re-enters onStartCommand as a connect carrying only tok and trigger
				// RETRY. enable, pound-diag and useInternet therefore read false, and the WAP
				// token still wins if one is held.
				if ("rdd.retry.connection".equals(action)) {
					final Intent newIntent = new Intent(this, RDDConnectionService.class);
					String token = intent.getStringExtra("tok");
					newIntent.setAction("rdd.connect.connection");
					newIntent.putExtra("tok", token);
					newIntent.putExtra("trigger", "RETRY");
					startService(newIntent);
				}

			}
			Log2.log("RDDConnectionService onStartCommand() exit!");
			// START_NOT_STICKY: the system should not restart the service if killed
			return 2;
	}

	/**
	 * The notification's Stop Diagnostics action sends UserTerminated to this service. Tapping it
	 * therefore sends the termination message to the server and disconnects.
	 */
	public final Notification buildForegroundNotification() {

		if (notification == null) {
			// Build a PendingIntent to stop RDDConnectionService
			Intent killInten = new Intent(this, RDDConnectionService.class);
			killInten.setAction("UserTerminated");

			// PendingIntent matching compares actions, so this and the rdd.refresh.apn
			// PendingIntent stay distinct even though both use request code 0.
			final PendingIntent mainActiviyRequestCode = PendingIntent.getService(this, 0, killInten, 201326592);

					NotificationManager notificationManager = (NotificationManager) this
								.getSystemService(Context.NOTIFICATION_SERVICE);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			final String notificationChannelId = "Diagnostics";
			final CharSequence notificationChannelName = notificationChannelId;
			final int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = notificationManager.getNotificationChannel(notificationChannelId);

			// The channel is created only once; later calls reuse the existing one.
			if (channel == null) {

					channel = NotificationChannelFactory.create(notificationChannelId, notificationChannelName, importance);
					channel.setDescription(getString(StringResources.notification_channel_description));
					notificationManager.createNotificationChannel(channel);
			}

			Notification.Action action = new Notification.Action.Builder(
					Icon.createWithResource(this, android.R.drawable.ic_delete),
					"Stop Diagnostics", mainActiviyRequestCode).build();
			Notification.Builder builder = NotificationBuilderFactory.create(this, notificationChannelId)
						.setChannelId(notificationChannelId)
					    .setContentTitle("Northwind Customer Service")
					    .setStyle(new Notification.BigTextStyle().
								bigText(getResources().getString(StringResources.mvd_fg_notif_text)))
					    .setSmallIcon(DrawableResources.notification_mf_circle)
					    .addAction(action)
					    .setColor(getResources().getColor(ColorResources.black));

			return builder.build();

			} else {

					// Before Android O there are no channels, so the compat builder is used
					// without a channel id.
					NotificationCompat.Action action = new NotificationCompat.Action.Builder(
							android.R.drawable.ic_delete, "Stop Diagnostics", mainActiviyRequestCode).build();
					NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
						.setContentTitle("Northwind Customer Service")
						.setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(StringResources.mvd_fg_notif_text)))
						.setSmallIcon(DrawableResources.notification_mf_circle)
						.addAction(action)
						.setColor(getResources().getColor(ColorResources.black));

					return builder.build();
			}
		}
		return notification;
	}

	 /**
	  * On multi-SIM devices the carrier TelephonyManager is passed to getPhoneNumber, and it is
	  * null if the lookup threw. Single-SIM devices use the default number.
	  */
	 public static String getPhoneIdentifier(Context context) {
			String phoneIdentifier = "";
			TelephonyManager tmVZW = null;
			if (DeviceInfoUtils.isMultiSimDevice(context)) {

				try {
					tmVZW = DeviceInfoUtils.getCarrierTelephonyManager(context);

				} catch (Exception e) {
					Log2.log("No northwind sim found");
				}
				phoneIdentifier = ConnectivityUtils.getPhoneNumber(context, tmVZW);

			} else {
				phoneIdentifier = ConnectivityUtils.getDefaultPhoneNumber(context);
			}

			return phoneIdentifier;
		}
	/**
	 * Called both from the worker thread and from main-thread commands. It mirrors onDestroy's
	 * cleanup, then asks the system to stop the service.
	 */
	public final void releaseAndStop() {
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		if (sensorManager != null && temperatureSensor != null) {
			sensorManager.unregisterListener(sensorListener);
		}

		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
        stopSelf();
	}
	/**
	 * Overwritten by every connect that starts a worker; that can be null for a pound-diag request
	 * without a token.
	 */
	public static String token = "";

	/**
	 * Uses wall-clock RTC_WAKEUP timing. Scheduled at time t, it first fires at t+30000 ms and
	 * then every 30000 ms, each time delivering rdd.refresh.apn to onStartCommand.
	 */
	public static void scheduleApnRefreshAlarm(Context context) {
		long APN_REFRESHING_INTERVAL = 30000;
		Log2.log("Set APN refreshing alarm: " + APN_REFRESHING_INTERVAL);
		Intent intentToRepeat = new Intent(context, RDDConnectionService.class);
		intentToRepeat.setAction("rdd.refresh.apn");

		final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentToRepeat,
						 201326592);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + APN_REFRESHING_INTERVAL,
				APN_REFRESHING_INTERVAL, pendingIntent);
	}

	/**
	 * Rebuilds a PendingIntent with the same component, action and request code so it matches the
	 * one scheduled. Calling it when no alarm is set has no effect beyond the log line.
	 */
	public static void cancelApnRefreshAlarm(Context context) {
		Intent intentToRepeat = new Intent(context, RDDConnectionService.class);
		intentToRepeat.setAction("rdd.refresh.apn");

		final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intentToRepeat,
						 201326592);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);
		Log2.log("Cancel APN Refresh alarm if Set before.");
	}

	/**
	 * Lets the anonymous worker Runnable reach the instance method through an explicit service
	 * reference.
	 */
	private static void startApnConnectionForService(RDDConnectionService service, Context context) {
		service.startApnConnection(context);

	}

}
