/*
 * Gets the user's consent for screen capture through MediaProjection, then streams the screen as
 * JPEG frames. onCreate starts a looper thread and requests consent; that thread's handler later
 * carries the virtual display, frame and projection-stop callbacks. One second after a granted
 * result, onActivityResult creates the projection, a virtual display that feeds an ImageReader, an
 * accelerometer listener and an orientation listener, and then broadcasts the permission outcome.
 * Each frame goes to one of two listeners chosen by the session policy, and captureImage sends
 * live pixels, rendered sensitive views or a placeholder drawable. Rotation or size changes
 * rebuild the display and reader, and the projection stop callback tears everything down and quits
 * the looper.
 */
package com.pelvatix.mips.remote.library.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.AppStateUtils;
import unnamed.Drawables;
import unnamed.ImageSender;
import unnamed.RemoteLayouts;
import unnamed.RemoteLog;
import unnamed.RemoteSessionManager;
import unnamed.RemoteViewManager;
import unnamed.StreamUtils;
import unnamed.ViewRenderer;

/**
 * The activity finishes right after the consent result, but the projection, display, reader and
 * listeners it created keep working through its fields and the handler thread.
 */
public class RemoteScreenCaptureImageActivity extends Activity implements View.OnTouchListener {

    /**
     * Static so the projection outlives the finished activity instance; it is also handed to
     * RemoteSessionManager.
     */
    public static MediaProjection mediaProjection;
    /**
     * Set to the app's external files path plus "/screenshots/" once that directory exists or has
     * been created.
     */
    public static String screenshotDir;

    public MediaProjectionManager projectionManager;
    /**
     * Replaced on each rebuild by createVirtualDisplay; the previous reader is closed on the
     * handler thread.
     */
    public ImageReader imageReader;
    /**
     * Assigned on the looper thread started in onCreate, so it stays null when consent was already
     * granted, or until that thread runs. Virtual display, image-available and projection-stop
     * callbacks all run on its thread.
     */
    public Handler handler;

    /**
     * Last display rotation seen by the orientation listener; it starts at 0 and is compared with
     * Display.getRotation on each event.
     */
    public int rotation;

    /**
     * Pixel size of the current virtual display and reader, recomputed by each
     * createVirtualDisplay call.
     */
    public int width, height;
    public int densityDpi;
    public Display display;
    public VirtualDisplay virtualDisplay;
    public OrientationChangeListener orientationListener;

    public SensorManager sensorManager;
    public Sensor sensor;
    public RotationSensorListener rotationListener;
    /**
     * Cleared by the setup task on its first run while the stream is not paused.
     */
    public boolean firstRun = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RemoteLayouts.rstransparent);
        // Below API 26 the activity is locked to portrait; later versions leave the requested
        // orientation unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // If consent was already granted earlier, nothing is requested: the activity finishes and
        // the looper thread is never started.
        final boolean alreadyGranted = RemoteSessionManager.getInstance().isCapturePermissionGranted();
        // Looper thread: prepare binds a looper to it, the handler is created on that looper, and
        // loop blocks until quitSafely from the denial path or from ProjectionStopCallback ends
        // the thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler();
                Looper.loop();
            }
        };
        if (!alreadyGranted)
            thread.start();

        if (alreadyGranted) {
            RemoteLog.warn("Capture Permission already granted");
            finish();
        } else requestCapturePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RemoteLog.info("RemoteScreenCaptureImageActivity onDestroy");
    }

    @Override
    public void onPause() {
        RemoteLog.info("RemoteScreenCaptureImageActivity onPause");
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        RemoteLog.info("RemoteScreenCaptureImageActivity onStart()");
        setVisible(true);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pelvatix.remote.policy");
            // Registered in onStart and removed in onStop while the activity is started; once
            // capture is set up, onActivityResult registers it on the application context for as
            // long as the capture runs. Failures are caught so a double register or unregister
            // cannot crash the lifecycle.
            registerReceiver(policyReceiver, intentFilter);
            RemoteLog.info("Created policy broadcast receiver");
        } catch (Throwable e) {
            RemoteLog.info("onStart broadcast receiver creation error: " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        RemoteLog.info("RemoteScreenCaptureImageActivity onStop()");
        try {
            // Unregistering a receiver that is not registered throws, for example after a failed
            // register in onStart; the catch lets onStop still reach super.
            unregisterReceiver(policyReceiver);
            RemoteLog.info("unregistered policyBroadcastReceiver");
        } catch (Throwable t) {
            RemoteLog.warn("Exception in onStop unRegisterReceiver: " + t.getMessage());
        }
        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        RemoteLog.info("RemoteScreenCaptureImageActivity onTouch");
        return false;
    }

    public final void requestCapturePermission() {
        // The request code 100 is the one onActivityResult checks for.
        Intent intent = projectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent mediaProjectionIntent) {
        // A resultCode of 0 is Activity.RESULT_CANCELED. Any other result for request 100 takes
        // the setup path, while a cancel or a different request code goes to the denial branch.
        if (requestCode == 100 && resultCode != 0) {
            // Setup runs on a Timer thread one second later, and the task cancels its own Timer so
            // that thread ends after this single run. The task reads handler, so the looper thread
            // from onCreate must have assigned it by then.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    t.cancel();
                    if (firstRun && !RemoteSessionManager.getInstance().isStreamPaused())
                        firstRun = false;
                    StreamUtils.prepare(RemoteScreenCaptureImageActivity.this);
                    // A null projection skips all display setup, yet the code still falls through
                    // below to mark consent as granted and broadcast true.
                    mediaProjection = projectionManager.getMediaProjection(resultCode, mediaProjectionIntent);
                    RemoteSessionManager.getInstance().setMediaProjection(mediaProjection);
                    if (mediaProjection != null) {
                        File externalFilesDir = getExternalFilesDir(null);
                        if (externalFilesDir != null) {
                            screenshotDir = externalFilesDir.getAbsolutePath() + "/screenshots/";
                            File storeDirectory = new File(screenshotDir);
                            // exists() is checked first because mkdirs returns false when it
                            // creates nothing, which would wrongly fail an existing directory.
                            if (storeDirectory.exists() || storeDirectory.mkdirs()) {
                                DisplayMetrics metrics = getResources().getDisplayMetrics();
                                // From API 31 the density comes from the resource Configuration,
                                // and earlier versions read DisplayMetrics; the value is passed to
                                // the virtual display.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                                    RemoteLog.info("SDK is 31 or higher, getting densityDpi through new API");
                                    Configuration config = getResources().getConfiguration();
                                    densityDpi = config.densityDpi;
                                    RemoteLog.info("densityDpi: " + densityDpi);
                                } else densityDpi = metrics.densityDpi;

                                // Kept for createVirtualDisplay and the orientation listener,
                                // which read its size below API 31 and its rotation on every
                                // event.
                                display = getWindowManager().getDefaultDisplay();

                                // The capture goes on after this activity has finished and
                                // stopped, so the policy receiver is registered again for it on
                                // the application context; the stop callback unregisters it.
                                getApplicationContext().registerReceiver(policyReceiver,
                                        new IntentFilter("com.pelvatix.remote.policy"),
                                        Context.RECEIVER_NOT_EXPORTED);

                                // Stop callbacks are delivered on the looper thread's handler.
                                // Android 14 and later refuse a virtual display from a
                                // projection that has no callback yet, so it is registered first.
                                mediaProjection.registerCallback(new ProjectionStopCallback(),
                                        handler);

                                // Sets width, height, imageReader and virtualDisplay, then
                                // attaches the frame listener for the current policy.
                                createVirtualDisplay();

                                orientationListener = new OrientationChangeListener(
                                        RemoteScreenCaptureImageActivity.this);
                                sensorManager = (SensorManager) getSystemService(
                                        Context.SENSOR_SERVICE);
                                // rotationListener is created only when the device reports an
                                // accelerometer.
                                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                                if (sensor != null)
                                    rotationListener = new RotationSensorListener();

                                // SENSOR_DELAY_FASTEST delivers readings as often as the hardware
                                // allows.
                                sensorManager.registerListener(rotationListener, sensor,
                                        SensorManager.SENSOR_DELAY_FASTEST);
                                // Orientation events start only when the device can report them;
                                // otherwise the display is not rebuilt on rotation.
                                if (orientationListener.canDetectOrientation())
                                    orientationListener.enable();
                            } else {
                                // Both directory failures return before consent is recorded, so no
                                // permission broadcast is sent in those cases.
                                Log.e("REMOTE", "failed to create file storage directory.");
                                return;
                            }
                        } else {
                            RemoteLog.info("failed to create file storage directory, getExternalFilesDir is null.");
                            return;
                        }
                    }
                    // The outcome is stored on the session and broadcast through
                    // LocalBroadcastManager with the boolean extra "permission" set to true, so
                    // only in-process receivers get it.
                    RemoteSessionManager.getInstance().setCapturePermissionGranted(true);
                    Intent permission = new Intent("verizon.intent.action.remoteview.start.permission");
                    permission.putExtra("permission", true);
                    RemoteSessionManager.getInstance().setPermissionResult(true);
                    LocalBroadcastManager.getInstance(
                            RemoteScreenCaptureImageActivity.this).sendBroadcast(permission);
                }
            }, 1000);
        } else {
            Intent permission;
            // Only a cancel disconnects the websocket client; in either case the outcome is then
            // recorded and broadcast as false.
            if (resultCode == 0) {
                if (RemoteSessionManager.getInstance().getWebSocketClient() != null)
                    RemoteSessionManager.getInstance().getWebSocketClient().disconnect();
            }

            RemoteSessionManager.getInstance().setCapturePermissionGranted(false);
            permission = new Intent("verizon.intent.action.remoteview.start.permission");
            permission.putExtra("permission", false);
            RemoteSessionManager.getInstance().setPermissionResult(false);
            LocalBroadcastManager.getInstance(this).sendBroadcast(permission);
            // handler is still null if the looper thread has not run yet; when it is set,
            // quitSafely ends that thread after its pending messages.
            if (handler != null)
                handler.getLooper().quitSafely();
            finish();
        }
        // Runs on both branches right away, so on success the activity finishes before the
        // one-second task runs; that task then works through the activity's fields and context.
        finishAffinity();
    }

    /**
     * Estimates the screen rotation from accelerometer readings and sets the session's
     * going-through-orientation flag when a proposal of 0 or 1 differs from the last recorded one.
     */
    public class RotationSensorListener implements SensorEventListener {
        /**
         * Starts at -1 and is not reassigned in this class, so isRotationAllowed skips its checks
         * while the value stays negative.
         */
        public int lastRotation = -1;
        /**
         * Degrees per radian, about 57.2958, narrowed to float and then widened back to double.
         */
        public double radToDeg = (float) (180.0f / Math.PI);
        /**
         * For each proposed rotation 0 to 3, the inclusive lower and upper tilt limits in degrees;
         * for example, index 2 allows -25 to 60.
         */
        public final int[][] rotationRanges = { { -25, 70 }, { -25, 65 }, { -25, 60 }, { -25, 65 } };

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * Indexes rotationRanges by proposedRotation, which must be 0 to 3. For example, rotation
         * 1 with 40 passes because -25 <= 40 <= 65, while 66 fails.
         */
        public final boolean isWithinRange(int proposedRotation, int roll) {
            return roll >= rotationRanges[proposedRotation][0] && roll <= rotationRanges[proposedRotation][1];
        }

        /**
         * Once a previous rotation is known, a proposal equal to it or one step on ((last+1)%4)
         * must not be more than 23 degrees below its centre proposed*90. A proposal equal to it or
         * one step back ((last+3)%4) must not be above centre+23. Example: last 0, proposal 1,
         * value 60 gives a lower bound of 67, so it is refused.
         */
        public final boolean isRotationAllowed(int proposedRotation, int pitch) {
            if (lastRotation >= 0) {
                if (proposedRotation == lastRotation || proposedRotation == (lastRotation + 1) % 4) {
                    int lowerBound = proposedRotation * 90 - 23;
                    if (proposedRotation == 0) {
                        // For rotation 0 the lower side wraps around 360, so values from 315 up to
                        // but not including 337 are refused.
                        if (pitch >= 315 && pitch < 337)
                            return false;
                    } else if (pitch < lowerBound)
                        return false;
                }

                if (proposedRotation == lastRotation || proposedRotation == (lastRotation + 3) % 4) {
                    int upperBound = proposedRotation * 90 + 23;
                    if (proposedRotation == 0) {
                        // Upper side for rotation 0: with a bound of 23, values from 24 through 45
                        // are refused.
                        if (pitch <= 45 && pitch > upperBound)
                            return false;
                    } else if (pitch > upperBound)
                        return false;
                }
            }
            return true;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            int pitch, roll;
            // Magnitude of the acceleration vector; readings below 1 give no usable direction and
            // are ignored.
            float gravity = (float) Math.sqrt(x * x + y * y + z * z);
            if (gravity >= 1) {
                // Tilt out of the screen plane in degrees. For example, z/gravity = 0.5 gives asin
                // 0.5236 rad, rounded to 30. Beyond ±75 the device lies nearly flat and the
                // reading is skipped.
                pitch = (int) Math.round(Math.asin(z / gravity) * radToDeg);
                if (Math.abs(pitch) <= 75) {
                    // Direction of gravity within the screen plane, mapped to 0..359. x=0, y=9.8
                    // gives 0; x=9.8, y=0 gives atan2(-9.8, 0) = -90, negated to 90; x=-9.8 gives
                    // -90, shifted to 270.
                    roll = (int) Math.round(-Math.atan2(-x, y) * radToDeg);
                    if (roll < 0)
                        roll += 360;

                    // Rounds to the nearest quarter turn: roll 90 gives 135/90 = 1, roll 270 gives
                    // 3, and roll 330 gives 375/90 = 4, which wraps to 0.
                    int proposedRotation = ((roll + 45) / 90) == 4 ? 0 :
                            ((roll + 45) / 90);
                    // The tilt limits are checked with pitch, and the transition rules with roll.
                    if (isWithinRange(proposedRotation, pitch)) {
                        if (isRotationAllowed(proposedRotation, roll)) {
                            // Only rotations 0 and 1 are compared with the session's last proposed
                            // rotation; every other accepted proposal clears the flag.
                            if (proposedRotation == 0 || proposedRotation == 1) {
                                if (proposedRotation != RemoteSessionManager.getLastProposedRotation()) {
                                    RemoteLog.info("mProposedRotation : " + proposedRotation);
                                    RemoteLog.info("getLastProposedRotation : " + RemoteSessionManager.getLastProposedRotation());
                                    RemoteLog.info("Going through orientation.");
                                    RemoteSessionManager.getInstance().setGoingThroughOrientation(true);
                                } else
                                    RemoteSessionManager.getInstance().setGoingThroughOrientation(false);
                            } else RemoteSessionManager.getInstance().setGoingThroughOrientation(false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the virtual display and image reader whenever the display rotation or window size
     * differs from the values stored at the last build.
     */
    public class OrientationChangeListener extends OrientationEventListener {

        public OrientationChangeListener(final Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // Synchronized on the listener instance, so two events cannot run a rebuild at the
            // same time.
            synchronized (this) {
                final int rot = display.getRotation();
                int widthTmp = 0, heightTmp = 0;
                // Measures the size the same way createVirtualDisplay does, so on an unchanged
                // screen the comparison below matches and no rebuild happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    RemoteLog.info("onOrientationChanged: SDK is 31 or above, using new API for height/width");
                    Rect windowMF = wm.getCurrentWindowMetrics().getBounds();
                    widthTmp = windowMF.width();
                    heightTmp = windowMF.height();
                }
                else{
                    Point point = new Point();
                    if (Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.O) {
                        display.getRealSize(point);
                    } else {
                        display.getSize(point);
                    }
                    widthTmp = point.x;
                    heightTmp = point.y;
                }
                final int _width = widthTmp;
                final int _height = heightTmp;

                // Any one of the three values differing is enough; for example, turning from
                // 1080x2340 to 2340x1080 changes both size values.
                if ((rot != rotation || _width != width || _height != height)) {
                    RemoteLog.info("difference check passed");
                    // rotation is updated only here, while width and height are updated inside
                    // createVirtualDisplay.
                    rotation = rot;
                    try {
                        if (virtualDisplay != null)
                            virtualDisplay.release();

                        if (imageReader != null) {
                            // The listener is detached first so the old reader raises no new frame
                            // callbacks. Its close is posted to the handler thread, which also
                            // runs those callbacks, so the close cannot run during a captureImage
                            // that is using that reader.
                            imageReader.setOnImageAvailableListener(null, null);
                            final ImageReader oldReader = imageReader;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    oldReader.close();
                                }
                            });
                        }

                        // Any failure during the rebuild is only printed, and the fields keep
                        // whatever values they held at that point.
                        createVirtualDisplay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Runs when the projection ends. The cleanup is posted to the handler thread, so it runs after
     * any frame callbacks already queued there.
     */
    public class ProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.e("ScreenCapture", "stopping projection.");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (virtualDisplay != null)
                        virtualDisplay.release();

                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        imageReader.close();
                    }

                    if (orientationListener != null)
                        orientationListener.disable();

                    if (sensorManager != null)
                        sensorManager.unregisterListener(rotationListener);

                    // Removes the application-context registration made during setup.
                    getApplicationContext().unregisterReceiver(policyReceiver);

                    mediaProjection.unregisterCallback(ProjectionStopCallback.this);
                    RemoteSessionManager.getInstance().setMediaProjection(null);
                    // The projection-active flag is cleared only when the stream is not paused.
                    if (!RemoteSessionManager.getInstance().isStreamPaused())
                        RemoteSessionManager.getInstance().setProjectionActive(false);
                    // myLooper here is the handler's looper, so this ends the thread started in
                    // onCreate after its pending messages, and later posts to handler do not run.
                    Looper.myLooper().quitSafely();
                }
            });
        }
    }

    /**
     * Reads the current screen size into width and height, then builds a new reader and virtual
     * display of that size. Callers must already have set display and mediaProjection; this method
     * does not release the previous reader or display.
     */
    public final void createVirtualDisplay() {
        // get width and height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            RemoteLog.info("createVirtualDisplay: SDK is 31 or above, using new API for height/width");
            Rect windowMF = wm.getCurrentWindowMetrics().getBounds();
            width = windowMF.width();
            height = windowMF.height();
            RemoteLog.info("createVirtualDisplay mWidth: " + width);
        }
        else{
            Point point = new Point();
            if (Build.VERSION.SDK_INT
                    >= Build.VERSION_CODES.O) {
                display.getRealSize(point);
            } else {
                display.getSize(point);
            }
            width = point.x;
            height = point.y;
            RemoteLog.info("createVirtualDisplay mWidth: " + width);
        }
        RemoteLog.info("createVirtualDisplay mHeight: " + height);

        // start capture reader
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The virtual display renders into the reader's surface and is given handler for its
        // callbacks, with no display callback object.
        virtualDisplay = mediaProjection.createVirtualDisplay("screencap", width, height, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC |
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null,
                handler);
        setPolicyBasedListener();
    }

    /**
     * Chooses the frame listener from the session policy: "r" in any letter case selects
     * restrictedImageListener, and any other value, including null, selects the default one.
     * Setting a listener replaces the previous one on the same reader, so a policy broadcast
     * changes behaviour without a rebuild.
     */
    public final void setPolicyBasedListener() {
        try {
            if (imageReader != null) {
                if ("r".equalsIgnoreCase(RemoteSessionManager.getInstance().getPolicy())) {
                    RemoteLog.info("Restricted Listener getting initiated");
                    this.imageReader
                            .setOnImageAvailableListener(restrictedImageListener, handler);
                } else {
                    RemoteLog.info("Default Listener getting initiated");
                    this.imageReader
                            .setOnImageAvailableListener(defaultImageListener, handler);
                }
            }
        } catch (Exception e) {
            RemoteLog.warn("setPolicyBasedListener: " + e.getMessage());
        }
    }

    /**
     * Record which state was last reported over the socket, so each message is sent once per
     * change instead of once per frame.
     */
    public boolean outsideMvm = false;
    public boolean insideMvm = false;

    /**
     * Registered on the activity while it is started and on the application context while capture
     * runs; each matching broadcast applies the current policy to the live reader.
     */
    public BroadcastReceiver policyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null action throws inside the try and is only logged.
                if (intent.getAction().equals("com.pelvatix.remote.policy")) {
                    RemoteLog.info("Received :com.pelvatix.remote.policy");
                    setPolicyBasedListener();
                }
            } catch (Throwable t) {
                RemoteLog.info("policyBroadcastReceiver onReceive error: " + t.getMessage());
            }
        }
    };

    /**
     * Prefixes the text with "DevMsg~" and sends it through the session's websocket client; when
     * there is no client, only a log line is written.
     */
    public final void sendMessage(String msg) {
        String message = "DevMsg~" + msg;
        RemoteLog.info("sendMessage getWebSocketClient msg = " + message);
        if (RemoteSessionManager.getInstance().getWebSocketClient() != null)
            RemoteSessionManager.getInstance().getWebSocketClient().sendText(message);
        else
            RemoteLog.info("sendMessage getWebSocketClient = null");
    }

    /**
     * Used for any policy other than "r": it always reports inside once and passes every frame to
     * captureImage.
     */
    public ImageReader.OnImageAvailableListener defaultImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            try {
                if (!insideMvm) {
                    insideMvm = true;
                    outsideMvm = false;
                    sendMessage("insideMVM");
                }
                captureImage(reader);
            } catch (Exception e) {
                RemoteLog.warn(e.getMessage());
                e.printStackTrace();
            }
        }
    };

    /**
     * Checks on each frame whether the app is in front. Inside, the frame goes to captureImage;
     * outside, the newest frame is acquired and closed unsent, so the reader's two-image queue
     * keeps moving. Frames inside, inside, outside send "insideMVM" once and then "outsideMVM"
     * once.
     */
    public ImageReader.OnImageAvailableListener restrictedImageListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;
            try {
                if (AppStateUtils.isInsideApp(RemoteScreenCaptureImageActivity.this)) {
                    if (!insideMvm) {
                        insideMvm = true;
                        outsideMvm = false;
                        sendMessage("insideMVM");
                    }
                    captureImage(reader);
                } else {
                    if (!outsideMvm) {
                        outsideMvm = true;
                        insideMvm = false;
                        sendMessage("outsideMVM");
                    }
                    image = reader.acquireLatestImage();
                    if (image != null) {
                        image.close();
                    }
                }
            } catch (Throwable t) {
                RemoteLog.info("Exception in onImageAvail: " + t.getMessage());
                // image can only be non-null here when it was acquired in the outside branch,
                // because captureImage closes its own image.
                if (image != null) {
                    image.close();
                }
                t.printStackTrace();
            }
        }
    };

    /**
     * Takes the newest frame and sends one JPEG at quality 30 through ImageSender. In order of
     * checks, it sends a secure placeholder, a left-app placeholder, nothing while paused or
     * blocked, the rendered sensitive views, or the captured pixels. A null image sends nothing,
     * and the finally block recycles bmp_raw and rending and closes the image.
     */
    public final void captureImage(ImageReader reader) {
        Bitmap bmp_raw = null, rending = null;
        FileOutputStream fos = null;
        Image image = null;
        ByteArrayOutputStream stream = null;
        Bitmap bitmap1 = null;
        Boolean isWindowFlaggedSecure = false;
        try {
            bmp_raw = null;
            rending = null;
            fos = null;
            // Drops older buffered frames and returns the newest one, or null when none is ready.
            image = reader.acquireLatestImage();

            if (image != null) {
                // These locals come from the image itself and shadow the fields of the same names
                // for the rest of the method.
                final int width = image.getWidth();
                final int height = image.getHeight();
                try {
                    RemoteLog.info("Attempting RemoteViewManager.getCurrentActivity");
                    Activity currentActivity = RemoteViewManager.getCurrentActivity();
                    if (currentActivity != null) {
                        RemoteLog.info("activity retrieval. toString: " + currentActivity.toString());
                        // Any failure while reading the window flags leaves isWindowFlaggedSecure
                        // false, so the frame is not treated as secure.
                        isWindowFlaggedSecure = (currentActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
                    } else
                        RemoteLog.info("RemoteViewManager.getCurrentActivity is null");
                } catch (Throwable t) {
                    RemoteLog.info("Exception in attempting RemoteViewManager.getCurrentActivity: " + t.getMessage());
                }
                RemoteLog.info("isSecureDummyImageEnabled:" + RemoteViewManager.isSecureDummyImageEnabled());
                RemoteLog.info("isWindowFlaggedSecure: " + isWindowFlaggedSecure);
                if (isWindowFlaggedSecure || RemoteViewManager.isSecureDummyImageEnabled()) {
                    RemoteLog.info("window is flagged as secure or isSecureDummyImageEnabled is true. sending dummy image");
                    // Placeholders use a landscape or portrait drawable based on the current
                    // configuration and are sent at their decoded size, without the stream scale
                    // factor.
                    if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                        bmp_raw = BitmapFactory.decodeResource(getResources(),
                                Drawables.secured_mva_landscape);
                    } else {
                        bmp_raw = BitmapFactory.decodeResource(getResources(),
                                Drawables.secured_mva_portrait);
                    }
                    stream = new ByteArrayOutputStream();
                    bmp_raw.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    ImageSender.getInstance(getApplicationContext()).send(stream.toByteArray());
                } else if (AppStateUtils.hasLeftApp(getApplicationContext())) {
                    if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                        bmp_raw = BitmapFactory.decodeResource(getResources(),
                                Drawables.left_mva_landscape);
                    } else {
                        bmp_raw = BitmapFactory.decodeResource(getResources(),
                                Drawables.left_mva_portrait);
                    }
                    stream = new ByteArrayOutputStream();
                    bmp_raw.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    ImageSender.getInstance(getApplicationContext()).send(stream.toByteArray());
                } else {
                    int streamScaleFactor = StreamUtils.getScaleFactor();
                    // no frame is sent while streaming is paused or blocked
                    if (RemoteSessionManager.getInstance().isStreamPaused()
                            || RemoteSessionManager.getInstance().isStreamBlocked())
                        return;

                    ArrayList<View> sensitiveViews = AppStateUtils.getSensitiveViews();
                    View v = null;
                    // Only whether the list has a first element decides this branch; the whole
                    // list is rendered.
                    if (sensitiveViews != null && sensitiveViews.size() > 0) {
                        v = sensitiveViews.get(0);
                    }

                    RemoteLog.info(sensitiveViews == null ? "sensitiveViews is null" : "sensitiveViews size: " + sensitiveViews.size());

                    // When sensitive views exist, the captured frame supplies only its size, and
                    // the picture sent is the views drawn by ViewRenderer.
                    if (v != null) {
                        bmp_raw = ViewRenderer.renderViews(sensitiveViews);
                        // A render smaller in either dimension is stretched to the frame size;
                        // otherwise its top-left region of the frame's size is cut out. For
                        // example, a 1080x2400 render for a 1080x2340 frame keeps rows 0 to 2339.
                        if (bmp_raw.getHeight() < height ||
                                bmp_raw.getWidth() < width) {
                            RemoteLog.info("======== START  ======= Scaling Image mWidth || mHeight less thn the actual bitmap image");
                            RemoteLog.info("=== view : " + width);
                            RemoteLog.info("=== view : " + height);
                            RemoteLog.info("=== btmp Width : " + bmp_raw.getWidth());
                            RemoteLog.info("=== btmp Height : " + bmp_raw.getHeight());
                            RemoteLog.info("======== END  =======");

                            bitmap1 = Bitmap.createScaledBitmap(bmp_raw, width, height, false);
                        } else
                            bitmap1 = Bitmap.createBitmap(bmp_raw, 0, 0, width, height);

                        // Integer division by the stream scale factor; for example, a factor of 2
                        // turns 1080x2340 into 540x1170.
                        rending = Bitmap.createScaledBitmap(bitmap1, width / streamScaleFactor, height / streamScaleFactor, false);

                        stream = new ByteArrayOutputStream();
                        rending.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                        ImageSender.getInstance(getApplicationContext()).send(stream.toByteArray());

                        return;
                    }
                    Image.Plane[] planes = image.getPlanes();
                    if (planes[0].getBuffer() != null) {
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride();
                        // Extra bytes at the end of each row beyond the visible pixels. For
                        // example, width 1080, pixelStride 4 and rowStride 4352 give 4352 - 4320 =
                        // 32 bytes, so the bitmap is made 1080 + 32/4 = 1088 pixels wide.
                        int rowPadding = planes[0].getRowStride() - pixelStride * width;

                        Display defaultDisplay = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        // The real display metrics give the new bitmap the display's density.
                        defaultDisplay.getRealMetrics(displayMetrics);
                        // create bitmap
                        bmp_raw = Bitmap.createBitmap(displayMetrics, width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                        // With the padded width, each bitmap row lines up with one buffer row, so
                        // pixels do not drift from row to row.
                        bmp_raw.copyPixelsFromBuffer(buffer);

                        // Crops away the padding columns, keeping the visible width x height
                        // region.
                        bitmap1 = Bitmap.createBitmap(bmp_raw, 0, 0, width, height);
                        rending = Bitmap.createScaledBitmap(bitmap1, width / streamScaleFactor, height / streamScaleFactor, false);

                        stream = new ByteArrayOutputStream();
                        rending.compress(Bitmap.CompressFormat.JPEG, 30, stream);

                        ImageSender.getInstance(getApplicationContext()).send(stream.toByteArray());
                        return;
                    }
                }
            }

        } catch (Throwable e) {
            // Any failure, including one from decoding a placeholder or from sending, is logged
            // and that frame is dropped.
            RemoteLog.info("exception in sendScreenImageToServer: " + e.getMessage());
            e.printStackTrace();
        } finally {
            releaseResources(fos, bmp_raw, rending, image);
        }
    }

    /**
     * Closes the stream and frees what captureImage passes in, skipping nulls; a close failure is
     * only logged, so the bitmaps and image are still released.
     */
    public final void releaseResources(FileOutputStream fos, Bitmap bmp_raw, Bitmap rending,
                                  Image image) {
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                RemoteLog.warn(e.getMessage());
            }
        }
        if (bmp_raw != null)
            bmp_raw.recycle();
        if (rending != null)
            rending.recycle();

        if (image != null)
            image.close();
    }
}
