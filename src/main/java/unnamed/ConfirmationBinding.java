/*
 * Inflates the confirmation layout without a parent, and the constructor looks up its title,
 * prompt text and image, button labels, icon, and decline and accept views once, keeping them as
 * public fields.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of layout nnl_confirmation.
 */
public class ConfirmationBinding {
    public final View root;
    public final TextView dialogTitle;
    public final TextView promptText;
    public final ImageView promptImage;
    public final TextView positiveButtonText;
    public final TextView negativeButtonText;
    public final ImageView passkeyIcon;
    public final View declineButton;
    public final View acceptButton;

    /**
     * Unlike ConfirmDialogBinding.bind, nothing is checked: a view missing from the given root
     * leaves its field null.
     */
    public ConfirmationBinding(View root) {
        this.root = root;
        dialogTitle = root.findViewById(R.id.dialog_title);
        promptText = root.findViewById(R.id.prompt_text);
        promptImage = root.findViewById(R.id.prompt_image);
        positiveButtonText = root.findViewById(R.id.positive_button_text);
        negativeButtonText = root.findViewById(R.id.negative_button_text);
        passkeyIcon = root.findViewById(R.id.passkey_icon);
        declineButton = root.findViewById(R.id.decline_button);
        acceptButton = root.findViewById(R.id.accept_button);
    }

    public static ConfirmationBinding inflate(LayoutInflater inflater) {
        // With a null parent, the layout params declared on the layout's root element are not
        // applied.
        return new ConfirmationBinding(inflater.inflate(R.layout.nnl_confirmation, null, false));
    }

    public View getRoot() {
        return root;
    }
}
