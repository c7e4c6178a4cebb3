/*
 * Message carrying nothing but its type, fixed to DELETED_MESSAGES; toString prints only that
 * type.
 */
package unnamed;

public class DeletedMessagesMessage extends TypedMessage {

    public DeletedMessagesMessage() {
        super(MessageType.DELETED_MESSAGES);
    }

    @Override
    public String toString() {
        return "MessageDeletedMessages{" +
                "type=" + type +
                '}';
    }
}
