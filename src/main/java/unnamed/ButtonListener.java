/*
 * Callback contract for a message dialog: button presses by index, dismissal, and button actions
 * identified by a ButtonType.
 */
package unnamed;

public interface ButtonListener {

    void onButtonPressed(MessageDialogFragment dialog, int indexOfButtonTapped);

    void onDismissed(MessageDialogFragment dialog);

    void onButtonAction(MessageDialogFragment dialog, ButtonType buttonType);

    enum ButtonType {
        ALL,
        BUTTON1,
        BUTTON2;

        /**
         * Builds a new array on every call, so a caller may change it without affecting others.
         */
        public static ButtonType[] allValues() {
            return new ButtonType[]{ALL, BUTTON1, BUTTON2};
        }
    }
}
