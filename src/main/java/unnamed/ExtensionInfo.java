package unnamed;

/**
 * One protocol extension as the FIDO API hands it out: its id, its data and whether an
 * authenticator that does not know it must fail.
 */
public interface ExtensionInfo {
    boolean isFailIfUnknown();

    String getId();

    String getData();
}
