/*
 * Exposes layout resource ids as static int fields, copied from R.layout when the class
 * initializes, so code can reach each layout by the field's name.
 */
package unnamed;

/**
 * Layout resource ids as fields.
 */
public abstract class LayoutIds {
    public static int customer_care_layout = R.layout.customer_care_layout;
    public static int settings_layout = R.layout.settings_layout;
    public static int self_volte_calling_activity = R.layout.self_volte_calling_activity;
    public static int lc_message_dialog = R.layout.lc_message_dialog;
    public static int nnl_dialog_progress = R.layout.nnl_dialog_progress;
    public static int nnl_asm_native_fps_activity_main = R.layout.nnl_asm_native_fps_activity_main;
}
