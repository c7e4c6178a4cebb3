/*
 * Runs one diagnostic session on the calling thread. connect opens TCP, over the given Network
 * when one is passed, and wraps it in TLS. It sends CONNECT and, after a CONNECTED reply, passes
 * each further line to handleServerLine until the stream ends. State sits in static fields shared
 * by that thread, the single output executor and other callers, and outgoing lines are posted to
 * that executor so they leave in order.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Network;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cybemex.hss.myverizon.rdd.service.RDDConnectionService;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

/**
 * The live diagnostic session with the dashboard server: one TLS connection of text lines.
 * <pre>
 * device: CONNECT &lt;mdn&gt; &lt;token&gt; &lt;pounddiag 0|1&gt; &lt;trigger&gt; &lt;received time&gt;
 * server: CONNECTED                  the session is up
 *         REFUSED &lt;code&gt;            no session (2001: the device is not in a call with care)
 *         HEARTBEAT                  answered with HEARTBEAT
 *         DISCONNECT                 the portal ends the session
 *         {"cmd":..,"xid":..}        a request shown to the user: location, datausage, guidednav, talkback
 * device: HEARTBEAT, replies to the requests (one JSON line each), UserTerminated:...
 * </pre>
 * connect blocks the caller until the session ends.
 */
public class RddConnectionClient {
    public static final String ACTION_ESTABLISHED = "intent.action.rdd.connection.established";
    public static final String ACTION_FAILED = "intent.action.rdd.connection.failed";
    /**
     * Bounds only the TCP connect. No read timeout is set, so the reads in connect wait until a
     * line arrives or the socket closes.
     */
    public static final int CONNECT_TIMEOUT_MS = 30000;
    /** The device's heartbeat period while connected. */
    public static long heartbeatIntervalMs = 60000;

    /**
     * Written by connect and closeQuietly and read by the output executor and other callers, hence
     * volatile. socket is set before writer, and closeQuietly clears both together.
     */
    static volatile Socket socket;
    static volatile Writer writer;
    static volatile boolean connected;
    /** Writes leave the caller's thread (often the main one) and keep their order. */
    static final ExecutorService output = Executors.newSingleThreadExecutor();

    public static String getDashboardUrl(Context context) {
        String url = RddPreferences.getDashboardUrl(context);
        return url != null ? url : PhoneConstants.dashboardUrl;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Blocks the calling thread for the whole session and reports only through broadcasts:
     * ACTION_FAILED with a code when no session comes up, and ACTION_ESTABLISHED once one does.
     */
    public void connect(Context context, String mdn, String token, boolean isPoundDiag, String trigger,
                        String receivedTime, Network network) {
        Socket session = null;
        try {
            URL url = new URL(getDashboardUrl(context));
            // getPort gives -1 when the URL has no port, so a URL with :8443 connects to 8443 and
            // one without a port connects to 443.
            int port = url.getPort() != -1 ? url.getPort() : 443;
            SSLSocketFactory factory = SslFactoryProvider.getSslSocketFactory(context);
            // With a Network, the socket comes from that network's factory and is bound to it;
            // without one, the default network is used.
            Socket plain = network != null ? network.getSocketFactory().createSocket() : new Socket();
            plain.connect(new InetSocketAddress(url.getHost(), port), CONNECT_TIMEOUT_MS);
            // TLS is layered over the already connected socket, and autoClose true means closing
            // the TLS socket also closes the plain one.
            session = factory.createSocket(plain, url.getHost(), port, true);
            socket = session;
            writer = new OutputStreamWriter(session.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(new InputStreamReader(session.getInputStream(), StandardCharsets.UTF_8));
            write("CONNECT " + mdn + " " + token + " " + (isPoundDiag ? 1 : 0) + " " + trigger + " " + receivedTime);
            String line = reader.readLine();
            if (line == null || !line.startsWith("CONNECTED")) {
                // Only a first line starting with CONNECTED starts the session. "REFUSED 2001"
                // yields 2001, the text after the 8 characters of "REFUSED ". A closed stream, any
                // other line or a non-numeric code yields -10. The return still runs finally,
                // which closes the socket.
                int code = line != null && line.startsWith("REFUSED ") ? parseCode(line.substring(8)) : -10;
                Log2.log("RDD session refused: " + line);
                sendFailed(context, code);
                return;
            }
            // The start is recorded and connected is set before the broadcast, so receivers
            // already see an established session.
            onConnectionEstablished(context);
            connected = true;
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent(ACTION_ESTABLISHED).setPackage(context.getPackageName()));
            scheduleHeartbeat(context);
            // The loop ends with null when the server closes the stream, or with an IOException
            // when closeConnection closes the socket under this read.
            while ((line = reader.readLine()) != null) {
                handleServerLine(context, line.trim());
            }
        } catch (IOException e) {
            Log2.log("RDD session: " + e.getMessage());
            // An error before CONNECTED, including a malformed URL or a failed connect, is
            // reported as failure -10. After CONNECTED, the session just ends through finally.
            if (!connected) {
                sendFailed(context, -10);
            }
        } finally {
            // connected is read before it is reset, so onDisconnected runs only for sessions that
            // came up; the heartbeat alarm is cancelled either way.
            boolean wasConnected = connected;
            connected = false;
            cancelHeartbeat(context);
            closeQuietly(session);
            if (wasConnected) {
                onDisconnected(context);
            }
        }
    }

    static int parseCode(String code) {
        try {
            return Integer.parseInt(code.trim());
        } catch (NumberFormatException e) {
            return -10;
        }
    }

    static void sendFailed(Context context, int code) {
        Intent failed = new Intent(ACTION_FAILED).setPackage(context.getPackageName());
        failed.putExtra("ERROR_CODE", code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(failed);
    }

    static void handleServerLine(Context context, String line) {
        if (line.isEmpty()) {
            return;
        }
        if ("HEARTBEAT".equals(line)) {
            sendHeartbeat();
        } else if ("DISCONNECT".equals(line)) {
            context.startService(new Intent(context, RDDConnectionService.class).setAction("PortalTerminated"));
        } else if (line.startsWith("{")) {
            try {
                JSONObject command = new JSONObject(line);
                String cmd = command.optString("cmd");
                // A missing cmd reads as an empty string, which has no screen, so it is logged and
                // dropped like any unknown command.
                String screen = SCREENS.get(cmd);
                if (screen == null) {
                    Log2.log("RDD session: unknown command " + cmd);
                    return;
                }
                Intent show = new Intent().setClassName(context, screen);
                show.putExtra("xid", command.optString("xid"));
                show.putExtra("cmd", cmd);
                if (command.has("talkback")) {
                    show.putExtra("talkback", command.optBoolean("talkback"));
                }
                if (command.has("response")) {
                    show.putExtra("response", new AssistiveResponse(command.optJSONObject("response")));
                }
                show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(show);
            } catch (Exception e) {
                Log2.log("RDD session: bad command " + e.getMessage());
            }
        }
    }

    static final java.util.Map<String, String> SCREENS = new java.util.HashMap<String, String>();

    static {
        SCREENS.put("location", "com.cybemex.hss.myverizon.rdd.locationrequest.RDDLocationRequestActivity");
        SCREENS.put("datausage", "com.cybemex.hss.myverizon.rdd.datausage.RDDDataUsageActivity");
        SCREENS.put("guidednav", "com.cybemex.hss.myverizon.rdd.guidednav.GuidedNavActivity");
        SCREENS.put("talkback", "com.cybemex.hss.myverizon.rdd.accessibility.TalkbackActivity");
    }

    /** Records the session start; the #DIAG screens learn of it from the established broadcast. */
    public static void onConnectionEstablished(Context context) {
        RddPreferences.saveLastConnectionTime(context, System.currentTimeMillis());
        RddPreferences.setDisconnected(context, false);
    }

    public static void onDisconnected(Context context) {
        cancelHeartbeat(context);
        Log2.log("RDD session ended");
    }

    static void write(final String line) throws IOException {
        // writer is read once into a local, so a concurrent closeQuietly can't null it between the
        // check and the write. The lock keeps lines from the session thread and the executor from
        // interleaving.
        Writer out = writer;
        if (out == null) {
            throw new IOException("no session");
        }
        synchronized (out) {
            out.write(line + "\n");
            out.flush();
        }
    }

    static void post(final String line) {
        output.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    write(line);
                } catch (IOException e) {
                    Log2.log("RDD session write failed: " + e.getMessage());
                }
            }
        });
    }

    public static void sendHeartbeat() {
        if (connected) {
            post("HEARTBEAT");
        }
    }

    /** Sends one line to the server; dropped when no session is up. */
    public static void sendMessage(Context context, String message) {
        // Checks socket rather than connected, so a line can be queued as soon as the socket
        // exists, before the CONNECTED reply.
        if (socket != null) {
            post(message);
        } else {
            Log2.log("RDD session: not connected, message dropped");
        }
    }

    /** Closes the session after what was sent before it has gone out. */
    public static void closeConnection() {
        // The socket is captured now but closed on the executor, after every line posted earlier.
        // connect's blocked read then fails, and the session ends there.
        final Socket session = socket;
        output.execute(new Runnable() {
            @Override
            public void run() {
                closeQuietly(session);
            }
        });
    }

    public static void cleanUp(Context context) {
        // Resets only the flag and the alarm; the socket stays open, and connect keeps reading
        // until the stream ends.
        cancelHeartbeat(context);
        connected = false;
    }

    static void closeQuietly(Socket session) {
        if (session == null) {
            return;
        }
        try {
            session.close();
        } catch (IOException e) {
            // already closed
        }
        // The fields are cleared only if they still hold this socket, so closing an older session
        // can't wipe a newer one's fields.
        if (socket == session) {
            socket = null;
            writer = null;
        }
    }

    static PendingIntent heartbeatIntent(Context context) {
        Intent heartbeat = new Intent(context, RDDConnectionService.class).setAction("rdd.send.heartbeat");
        // Request code 1 and an equal intent each time make cancelHeartbeat match the alarm that
        // scheduleHeartbeat set.
        return PendingIntent.getService(context, 1, heartbeat, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static void scheduleHeartbeat(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm is a wall-clock wakeup alarm. With 60000, the first heartbeat alarm fires a
        // minute after the session starts, then every minute after that.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + heartbeatIntervalMs,
                heartbeatIntervalMs, heartbeatIntent(context));
    }

    static void cancelHeartbeat(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(heartbeatIntent(context));
    }
}
