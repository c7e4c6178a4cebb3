package com.pelvatix.mips.remote;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvatix.mips.remote.library.ui.RemoteScreenCaptureImageActivity;
import com.pelvatix.mips.remote.sdk.DataUsageActivity;
import com.pelvatix.mips.remote.sdk.NotificationService;
import com.pelvatix.mips.remote.sdk.OverlayPermissionActivityui;
import com.pelvatix.mips.remote.sdk.SessionTerminatedActivity;
import com.pelvatix.mips.remote.sdk.TerminateRequestActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.RemoteViewServer;
import unnamed.R;
import unnamed.RemoteSessionManager;
import unnamed.RemoteViewManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The remote-view consent, capture, stop and end screens, with the session server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteViewTest {
    Application app;
    RemoteViewServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RemoteViewServer();
        RemoteSessionManager.serverUrl = server.url();
    }

    @After
    public void tearDown() throws Exception {
        RemoteSessionManager.getInstance().endSession();
        RemoteSessionManager.getInstance().setCapturePermissionGranted(false);
        RemoteSessionManager.getInstance().setPolicy(null);
        RemoteViewManager.setSecureDummyImageEnabled(false);
        server.close();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The request arrives as a push; the host creates the consent screen that the push opened. */
    DataUsageActivity consent(String query) throws Exception {
        app.sendBroadcast(new Intent("com.cybemex.vns.action.notification.background")
                .putExtra("content", new JSONObject().put("text", "//VZWRMT;" + query).toString()));
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(DataUsageActivity.class, nextStarted(DataUsageActivity.class)).setup().get();
    }

    Intent nextStarted(Class<?> cls) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(cls.getName())) {
                return started;
            }
        }
        return null;
    }

    /** The user accepts a request; the session connects and the capture consent opens. */
    DataUsageActivity acceptSession() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        DataUsageActivity activity = consent("s=RMT-W&t=tok1&r=home");
        activity.findViewById(R.id.btn_right).performClick();
        await(() -> server.texts.contains("Response~Accepted~W~tok1"));
        await(activity::isFinishing);
        return activity;
    }

    @Test
    public void acceptedRequestStreamsFramesToTheSession() throws Exception {
        acceptSession();
        assertTrue(RemoteSessionManager.getInstance().isSessionActive());
        assertNotNull(nextStarted(RemoteScreenCaptureImageActivity.class));

        // the capture screen asks for the system's consent; the user allows it
        List<Boolean> results = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getBooleanExtra("permission", false));
            }
        }, new IntentFilter("verizon.intent.action.remoteview.start.permission"));
        RemoteScreenCaptureImageActivity capture = Robolectric.buildActivity(RemoteScreenCaptureImageActivity.class).setup().get();
        Intent consent = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(consent, Activity.RESULT_OK, new Intent());
        await(() -> !results.isEmpty());
        assertEquals(List.of(true), results);
        assertTrue(RemoteSessionManager.getInstance().isCapturePermissionGranted());

        // the virtual display delivers a frame; with the placeholder switch on it is replaced
        RemoteViewManager.setSecureDummyImageEnabled(true);
        capture.width = 36;
        capture.height = 64;
        capture.imageReader = ImageReader.newInstance(36, 64, PixelFormat.RGBA_8888, 2);
        Surface surface = capture.imageReader.getSurface();
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);
        capture.defaultImageListener.onImageAvailable(capture.imageReader);
        await(() -> !server.frames.isEmpty());
        byte[] jpeg = server.frames.get(0);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        await(() -> server.texts.contains("DevMsg~insideMVM"));
    }

    /** The system's answer when the user allows the capture: it carries the projection. */
    Intent grantedProjection() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null);
        Binder binder = new Binder();
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }

    @Test
    public void allowedCaptureStartsTheVirtualDisplayAndReportsTheGrant() throws Exception {
        acceptSession();
        RemoteScreenCaptureImageActivity capture = Robolectric.buildActivity(RemoteScreenCaptureImageActivity.class).setup().get();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK, grantedProjection());
        await(() -> RemoteSessionManager.getInstance().isCapturePermissionGranted());
        assertNotNull(capture.virtualDisplay);
    }

    @Test
    public void policyChangeSwitchesTheFrameListenerAfterTheCaptureScreenHasClosed() throws Exception {
        acceptSession();
        ActivityController<RemoteScreenCaptureImageActivity> screen = Robolectric.buildActivity(RemoteScreenCaptureImageActivity.class).setup();
        RemoteScreenCaptureImageActivity capture = screen.get();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK, grantedProjection());
        // the screen closes at once; the capture goes on without it
        assertTrue(capture.isFinishing());
        screen.pause().stop().destroy();
        await(() -> RemoteSessionManager.getInstance().isCapturePermissionGranted());
        assertSame(capture.defaultImageListener, ReflectionHelpers.getField(capture.imageReader, "mListener"));

        RemoteSessionManager.getInstance().setPolicy("r");
        app.sendBroadcast(new Intent("com.pelvatix.remote.policy"));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(capture.restrictedImageListener, ReflectionHelpers.getField(capture.imageReader, "mListener"));
    }

    @Test
    public void refusedCaptureDisconnectsTheSession() throws Exception {
        acceptSession();
        RemoteScreenCaptureImageActivity capture = Robolectric.buildActivity(RemoteScreenCaptureImageActivity.class).setup().get();
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(RemoteSessionManager.getInstance().isCapturePermissionGranted());
        await(() -> server.closed.size() == 1);
    }

    @Test
    public void declinedAndUnansweredRequestsAreReported() throws Exception {
        DataUsageActivity declined = consent("s=RDD-E&t=tok2&m=r");
        assertEquals(app.getString(R.string.rv_consent_message_restricted),
                ((TextView) declined.findViewById(R.id.messageTextView2)).getText().toString());
        declined.findViewById(R.id.btn_left).performClick();
        assertTrue(declined.isFinishing());
        await(() -> server.texts.contains("Response~Declined~E~tok2"));

        DataUsageActivity unanswered = consent("s=w&t=tok3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(unanswered.isFinishing());
        // a one-letter source maps to its channel
        await(() -> server.texts.contains("Response~TimedOut~W~tok3"));
        assertFalse(RemoteSessionManager.getInstance().isSessionActive());
    }

    @Test
    public void overlayPermissionIsAskedFirstWhenMissing() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        DataUsageActivity activity = consent("s=RMT-E&t=tok4");
        activity.findViewById(R.id.btn_right).performClick();
        await(() -> nextStartedOverlay() != null);

        OverlayPermissionActivityui overlay = Robolectric.buildActivity(OverlayPermissionActivityui.class).setup().get();
        Intent settings = shadowOf(overlay).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", settings.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(overlay).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(overlay.isFinishing());
        assertNotNull(nextStarted(RemoteScreenCaptureImageActivity.class));
    }

    Intent overlayIntent;

    Intent nextStartedOverlay() {
        shadowOf(Looper.getMainLooper()).idle();
        if (overlayIntent == null) {
            overlayIntent = nextStarted(OverlayPermissionActivityui.class);
        }
        return overlayIntent;
    }

    @Test
    public void stoppingTheViewEndsTheSession() throws Exception {
        acceptSession();
        TerminateRequestActivity stop = Robolectric.buildActivity(TerminateRequestActivity.class).setup().get();
        assertEquals("Yes", ((TextView) stop.findViewById(R.id.btn_right)).getText().toString());
        stop.findViewById(R.id.btn_right).performClick();
        assertTrue(stop.isFinishing());
        assertTrue(RemoteSessionManager.getInstance().isStreamPaused());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
        await(() -> server.texts.contains("DevMsg~Terminated"));
        await(() -> !RemoteSessionManager.getInstance().isSessionActive());

        SessionTerminatedActivity ended = Robolectric.buildActivity(SessionTerminatedActivity.class).setup().get();
        ended.findViewById(R.id.buttonok).performClick();
        assertTrue(ended.isFinishing());
    }
}
