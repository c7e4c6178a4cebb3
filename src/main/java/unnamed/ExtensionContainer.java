package unnamed;

/** Something UAF extensions can be added to. */
public interface ExtensionContainer {
    void addExtension(String id, String data, boolean failIfUnknown);
}
