/*
 * Base for messages tagged with one of three fixed types; allTypes returns a fresh array in
 * declaration order.
 */
package unnamed;

public abstract class TypedMessage {

  public final MessageType type;

  public TypedMessage(MessageType type) {
    this.type = type;
  }

  public enum MessageType {
    NEW_TOKEN,
    MESSAGE,
    DELETED_MESSAGES;

    public static MessageType[] allTypes() {
      return new MessageType[] {NEW_TOKEN, MESSAGE, DELETED_MESSAGES};
    }
  }
}
