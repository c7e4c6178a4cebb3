package unnamed;

/** Drawable ids of the silent authenticator. */
public class AppDrawables {
    public static final int vzw_silent_asm_icon = R.drawable.vzw_silent_asm_icon;
}
