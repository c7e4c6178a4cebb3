package unnamed;

import android.content.Context;

/** Sends the captured frames (JPEG) to the agent as binary messages on the session's socket. */
public class ImageSender {
    private static ImageSender instance;

    public static synchronized ImageSender getInstance(Context context) {
        if (instance == null) {
            instance = new ImageSender();
        }
        return instance;
    }

    /** False when no session socket is open or the send fails; the frame is then dropped. */
    public boolean send(byte[] jpeg) {
        WebSocketClient client = RemoteSessionManager.getInstance().getWebSocketClient();
        if (client == null || jpeg == null) {
            RemoteLog.info("ImageSender - no session socket, frame dropped");
            return false;
        }
        return client.sendBinary(jpeg);
    }
}
