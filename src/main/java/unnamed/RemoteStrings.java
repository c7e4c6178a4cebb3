/*
 * Republishes the resource ids of the two consent messages, normal and restricted.
 */
package unnamed;

/** Strings of the remote-view screens. */
public abstract class RemoteStrings {
    public static final int rv_consent_message = R.string.rv_consent_message;
    public static final int rv_consent_message_restricted = R.string.rv_consent_message_restricted;
}
