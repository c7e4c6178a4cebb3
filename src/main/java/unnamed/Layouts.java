package unnamed;

/**
 * Layout ids that code holds by name.
 */
public class Layouts {
    public static final int nnl_select_from_dialog_list_item = R.layout.nnl_select_from_dialog_list_item;
}
