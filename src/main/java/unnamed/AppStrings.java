package unnamed;

/** String ids of the silent authenticator. */
public class AppStrings {
    public static final int vzw_silent_asm_title = R.string.vzw_silent_asm_title;
    public static final int vzw_silent_asm_desc = R.string.vzw_silent_asm_desc;
}
