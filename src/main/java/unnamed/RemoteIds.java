/*
 * Republishes the generated resource ids of the remote-view screens' buttons and message texts as
 * constants of this class.
 */
package unnamed;

/** View ids of the remote-view screens. */
public abstract class RemoteIds {
    public static final int btn_right = R.id.btn_right;
    public static final int btn_left = R.id.btn_left;
    public static final int buttonok = R.id.buttonok;
    public static final int messageTextView = R.id.messageTextView;
    public static final int messageTextView2 = R.id.messageTextView2;
}
