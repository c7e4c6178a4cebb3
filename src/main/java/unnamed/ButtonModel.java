/*
 * Exposes a button's appearance, its frame as a MessageInfo, and its enabled state.
 */
package unnamed;

public interface ButtonModel {
    Appearance getAppearance();

    MessageInfo getFrame();

    boolean isEnabled();
}
