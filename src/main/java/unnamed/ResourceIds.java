/*
 * Static aliases for generated view and string resource ids. The fields are not final, so their
 * values are read from the R class when this class initializes.
 */
package unnamed;

public abstract class ResourceIds {
    public static int progressBar = R.id.progressBar;
    public static int textView = R.id.textView;

    public static int report_drawn = R.id.report_drawn;
    public static int view_tree_on_back_pressed_dispatcher_owner = R.id.view_tree_on_back_pressed_dispatcher_owner;
    public static int nnl_asmsdk_uaf_setup_domain = R.string.nnl_asmsdk_uaf_setup_domain;
    public static int nnl_asmsdk_uaf_sign_in_domain = R.string.nnl_asmsdk_uaf_sign_in_domain;
    public static int nnl_asmsdk_uaf_transact_domain = R.string.nnl_asmsdk_uaf_transact_domain;
}
