package unnamed;

/**
 * A new FCM registration token, as FirebaseMessagingService.onNewToken delivered it.
 */
public class NewTokenMessage extends TypedMessage {
    public final String token;

    public NewTokenMessage(String token) {
        super(MessageType.NEW_TOKEN);
        this.token = token;
    }

    @Override
    public String toString() {
        // The token is a credential and is not printed.
        return "NewTokenMessage{type=" + type + '}';
    }
}
