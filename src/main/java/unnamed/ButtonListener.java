package unnamed;

public interface ButtonListener {

    void onButtonPressed(DialogView dialog, int indexOfButtonTapped);

    void onDismissed(DialogView dialog);

    void onButtonAction(DialogView dialog, ButtonType buttonType);

    enum ButtonType {
        ALL,
        BUTTON1,
        BUTTON2;

        /**
         * Every call returns a new array, so callers may modify it without affecting others.
         */
        public static ButtonType[] allValues() {
            return new ButtonType[]{ALL, BUTTON1, BUTTON2};
        }
    }
}
