/*
 * Resource ids in non-final static ints, so callers don't inline them.
 */
package unnamed;

public abstract class IntIds {
    public static int abc_action_bar_embed_tabs = 0x7f040000;
    public static int abc_config_actionMenuItemAllCaps = 0x7f040001;
    public static int lc_isTablet = 0x7f040005;
}
