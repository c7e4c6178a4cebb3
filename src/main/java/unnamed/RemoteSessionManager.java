package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.provider.Settings;
import android.view.Display;

import com.pelvatix.mips.remote.library.ui.RemoteScreenCaptureImageActivity;
import com.pelvatix.mips.remote.sdk.OverlayPermissionActivityui;

/**
 * The remote-view (screen share to a support agent) session. The user's answer to a request goes
 * to the session server over the session's socket as "Response~status~channel~token"; an accepted
 * request keeps the socket open, asks for screen capture and streams the frames (ImageSender) until
 * the view is stopped.
 */
public class RemoteSessionManager {
    /** The session server; the SDK's setting, a wss:// URL. */
    public static String serverUrl = "wss://remote.example/session";

    private static RemoteSessionManager instance;

    private final ViewController viewController = new ViewController();
    private Context context;
    private WebSocketClient webSocketClient;
    private MediaProjection mediaProjection;
    private String policy = "d";
    private volatile boolean sessionActive;
    private volatile boolean capturePermissionGranted;
    private volatile boolean permissionResult;
    private volatile boolean streamPaused;
    private volatile boolean streamBlocked;
    private volatile boolean goingThroughOrientation;
    private volatile boolean projectionActive;

    public static synchronized RemoteSessionManager getInstance() {
        if (instance == null) {
            instance = new RemoteSessionManager();
        }
        return instance;
    }

    /** The rotation the screen has now (Surface.ROTATION_*), against which the sensor proposes a new one. */
    public static int getLastProposedRotation() {
        Context context = getInstance().context;
        if (context == null) {
            return -1;
        }
        Display display = context.getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        return display == null ? -1 : display.getRotation();
    }

    /**
     * The user accepted: the answer is sent on a new session socket, which stays open for the
     * frames; then SessionUtils.SESSION_ACTION is sent and the view started (capture consent, or
     * first the overlay permission when it is missing).
     */
    public void acceptRequest(final String source, final String token, final Context context, String redirect) {
        this.context = context.getApplicationContext();
        RemoteLog.info("acceptRequest source:" + source + " redirect:" + redirect);
        final String channel = source != null && source.toUpperCase().endsWith("E") ? Channels.CHANNEL_E : Channels.CHANNEL_W;
        new Thread(() -> {
            WebSocketClient client = new WebSocketClient();
            if (!client.connect(serverUrl) || !client.sendText(response("Accepted", channel, token))) {
                RemoteLog.warn("acceptRequest - the session server could not be reached");
                client.disconnect();
                return;
            }
            synchronized (RemoteSessionManager.this) {
                webSocketClient = client;
                sessionActive = true;
            }
            RemoteSessionManager.this.context.sendBroadcast(new Intent(SessionUtils.SESSION_ACTION)
                    .setPackage(RemoteSessionManager.this.context.getPackageName()));
            RemoteViewManager.track((Application) RemoteSessionManager.this.context);
            if (Settings.canDrawOverlays(RemoteSessionManager.this.context)) {
                viewController.startView();
            } else {
                RemoteSessionManager.this.context.startActivity(new Intent(RemoteSessionManager.this.context,
                        OverlayPermissionActivityui.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }, "RemoteAccept").start();
    }

    /** Sends a declined or timed-out answer on a socket of its own, closed right after. */
    public void sendResponse(final String status, final String channel, final String token, Context context) {
        RemoteLog.info("sendResponse " + status);
        new Thread(() -> {
            WebSocketClient client = new WebSocketClient();
            if (client.connect(serverUrl)) {
                client.sendText(response(status, channel, token));
            }
            client.disconnect();
        }, "RemoteResponse").start();
    }

    static String response(String status, String channel, String token) {
        return "Response~" + status + "~" + channel + "~" + token;
    }

    /** Ends the session: the server is told ("DevMsg~Terminated") and the socket closed. */
    public void endSession() {
        WebSocketClient client;
        synchronized (this) {
            client = webSocketClient;
            webSocketClient = null;
            sessionActive = false;
        }
        if (client != null) {
            client.sendText("DevMsg~Terminated");
            client.disconnect();
        }
        RemoteViewManager.untrack();
    }

    public ViewController getViewController() {
        return viewController;
    }

    public synchronized WebSocketClient getWebSocketClient() {
        return webSocketClient;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public boolean isCapturePermissionGranted() {
        return capturePermissionGranted;
    }

    public void setCapturePermissionGranted(boolean granted) {
        capturePermissionGranted = granted;
    }

    public void setPermissionResult(boolean result) {
        permissionResult = result;
    }

    public boolean getPermissionResult() {
        return permissionResult;
    }

    public boolean isStreamPaused() {
        return streamPaused;
    }

    public boolean isStreamBlocked() {
        return streamBlocked;
    }

    public synchronized void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
        projectionActive = projection != null;
    }

    public void setGoingThroughOrientation(boolean going) {
        goingThroughOrientation = going;
    }

    public boolean isGoingThroughOrientation() {
        return goingThroughOrientation;
    }

    public void setProjectionActive(boolean active) {
        projectionActive = active;
    }

    public boolean isProjectionActive() {
        return projectionActive;
    }

    /** "r" (restricted): frames are sent only while the user is inside the app; "d" otherwise. */
    public String getPolicy() {
        return policy;
    }

    public void setPolicy(String policy) {
        this.policy = policy;
    }

    /** Starts and stops the streaming of the screen. */
    public class ViewController {
        /** Asks for capture consent (RemoteScreenCaptureImageActivity); once granted, streaming resumes. */
        public void startView() {
            streamPaused = false;
            if (context != null && !capturePermissionGranted) {
                context.startActivity(new Intent(context, RemoteScreenCaptureImageActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        /** Stops the capture: the projection is stopped and no more frames are sent; the session stays. */
        public void stopView() {
            MediaProjection projection;
            synchronized (RemoteSessionManager.this) {
                projection = mediaProjection;
                streamPaused = true;
                capturePermissionGranted = false;
            }
            if (projection != null) {
                projection.stop();
            }
        }
    }
}
