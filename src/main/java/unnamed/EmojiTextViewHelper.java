/*
 * Ties emoji handling to one TextView by forwarding filtering and the enabled state to an
 * EmojiTextProcessor created for that view. loadAttributes reads the view's styled attributes
 * through the view's own Context and passes the resulting flag to updateEnabled. setEnabled is a
 * separate path that goes straight to the processor.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextViewHelper {
    public final TextView textView;
    public final EmojiTextProcessor emojiTextHelper;

    /**
     * Constructor
     * @param textView textView to be worked on.
     */
    public EmojiTextViewHelper(TextView textView) {
        this.textView = textView;
        emojiTextHelper = new EmojiTextProcessor(textView, false);
    }

    /**
     * See {@link TextView#setFilters(InputFilter[])}
     * @param filters filters
     * @return the result of filters
     */
    public InputFilter[] filterInputs(InputFilter[] filters) {
        return emojiTextHelper.filterInputs(filters);
    }

    public boolean isEnabled() {
        return emojiTextHelper.isEnabled();
    }

    // Reads the emojiCompatEnabled attribute (defaulting to true) and applies it.
    public void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        final Context context = textView.getContext();
        boolean emojiTextViewCompatEnabled = true;
        final TypedArray attrs = context.obtainStyledAttributes(
                attributeSet, AppCompatStyleable.AppCompatTextView, defStyleAttr, 0);

        // The flag stays true unless the attribute is present in the style, so an absent attribute
        // leaves emoji support on.
        try {
            if (attrs.hasValue(AppCompatStyleable.AppCompatTextView_emojiCompatEnabled)) {
                emojiTextViewCompatEnabled = attrs.getBoolean(
                        AppCompatStyleable.AppCompatTextView_emojiCompatEnabled, true);
            }
        } finally {
            // The TypedArray is recycled in finally, so it is released even if a read throws, and
            // it is never used after this point.
            attrs.recycle();
        }
        // The flag is applied only after the TypedArray is recycled, because it has already been
        // copied into a local.
        updateEnabled(emojiTextViewCompatEnabled);
    }

    public void setEnabled(boolean enabled) {
        emojiTextHelper.setEnabled(enabled);
    }

    public void updateEnabled(boolean enabled) {
        emojiTextHelper.updateEnabled(enabled);
    }
}
