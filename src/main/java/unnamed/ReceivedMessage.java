package unnamed;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * An FCM data message, as FirebaseMessagingService.onMessageReceived delivered it.
 */
public class ReceivedMessage extends TypedMessage {
    public final RemoteMessage message;

    public ReceivedMessage(RemoteMessage message) {
        super(MessageType.MESSAGE);
        this.message = message;
    }

    /** The data payload (key/value pairs) of the message. */
    public Map<String, String> getMessage() {
        return message.getData();
    }

    @Override
    public String toString() {
        return "ReceivedMessage{type=" + type + ", message=" + TokenCallbacks.describeMessage(message) + '}';
    }
}
