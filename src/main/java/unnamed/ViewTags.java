/*
 * Holds three mutable static int ids; nothing here reads or assigns them.
 */
package unnamed;

public abstract class ViewTags {
  public static int fragment_container_view_tag = 2131230922;
  public static int special_effects_controller_view_tag = 2131231157;
  public static int visible_removing_fragment_view_tag = 2131231255;

}
