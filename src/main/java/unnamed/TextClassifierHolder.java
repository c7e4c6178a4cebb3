package unnamed;

import android.view.textclassifier.TextClassificationManager;
import android.view.textclassifier.TextClassifier;
import android.widget.TextView;

/**
 * Helper for accessing the {@link TextClassifier} of a {@link TextView}.
 */
public final class TextClassifierHolder {
    public TextClassifier textClassifier;
    public TextView textView;
    public TextClassifierHolder(TextView textView) {
        // A text view is required; getTextClassifier reads its context when no classifier is set.
        this.textView = (TextView) NullChecks.checkNotNull(textView);
    }

    /**
     * Sets the {@link TextClassifier} to return; {@code null} restores the default one.
     *
     * @see #getTextClassifier()
     */
    public void setTextClassifier(TextClassifier textClassifier) {
            // Passing null clears the override. The next get falls back to the context's default.
            this.textClassifier = textClassifier;
    }

    /**
     * Returns the set {@link TextClassifier}, or the default one of the text view's context
     * if none is set.
     *
     * @see #setTextClassifier(TextClassifier)
     */
    public TextClassifier getTextClassifier() {
        // A set classifier takes precedence. Otherwise the default is looked up again on every
        // call and not cached.
        if (this.textClassifier != null) {
            return this.textClassifier;
        }

        TextClassifier currTextClassifier;
        currTextClassifier = TextClassifierLookup.getDefaultTextClassifier(textView);
        return currTextClassifier;
    }

    public abstract static class TextClassifierLookup {
        public static TextClassifier getDefaultTextClassifier(TextView textView) {
            TextClassificationManager manager =
                    textView.getContext().getSystemService(TextClassificationManager.class);
            // When the manager service is missing, this falls back to NO_OP instead of returning
            // null.
            if (manager != null) {
                return manager.getTextClassifier();
            } else {
                return TextClassifier.NO_OP;
            }
        }
    }
}
