/*
 * Defines the operations on messages of type T: creating them, merging from another message or a
 * Reader2, writing, sizing, comparing, hashing, checking and freezing them.
 */
package unnamed;

import java.io.IOException;

/** Interface representing the schema for a message. */
public interface MessageSchema<T> {
  void mergeInto(T message, T other);

  void mergeFrom(T message, Reader2 reader, ExtensionRegistry extensionRegistry) throws IOException;

  void makeImmutable(T message);

  boolean isInitialized(T message);

  boolean messagesEqual(T first, T second);

  void writeTo(T message, Writer2 writer);

  int serializedSize(T message);

  T newInstance();

  int computeHash(T message);
}
