/*
 * Builder contract: merges serialized bytes, optionally resolving extensions through a registry,
 * then builds a ResultProvider.
 */
package unnamed;

public interface MessageLiteBuilder extends MessageLiteOrBuilder, Cloneable {

    ResultProvider build();

    MessageLiteBuilder mergeFromWithExtensions(byte[] input,
                                                final ExtensionRegistryLite extensionRegistry);

    MessageLiteBuilder mergeFrom(byte[] input);
}
