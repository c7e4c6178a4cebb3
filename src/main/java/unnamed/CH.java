package unnamed;

/** View ids of the authenticator picker row and the message dialog. */
public class CH {
    public static final int item_icon = R.id.item_icon;
    public static final int item_title = R.id.item_title;
    public static final int item_description = R.id.item_description;
    public static final int tvMsg = R.id.tvMsg;
}
