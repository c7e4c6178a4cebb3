/*
 * Watches a rename text field and switches the dialog's done button between enabled at full
 * opacity and disabled at 0.25 opacity. The decision is made after each edit, and the other two
 * TextWatcher callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

public class TextLengthWatcher implements TextWatcher {

  public final RenameDialogBinding binding;
  public final String initialText;

  public TextLengthWatcher(String initialText, RenameDialogBinding binding) {
    this.initialText = initialText;
    this.binding = binding;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void afterTextChanged(Editable s) {
    // String.valueOf turns a null Editable into the text "null" instead of failing.
    String newTitle = String.valueOf(s);

    // Enables the button only for a non-empty, changed text of at most 64 characters
    if (!newTitle.isEmpty() && !newTitle.equals(initialText) && newTitle.length() <= 64) {
      binding.doneButton.setEnabled(true);
      binding.doneButton.setAlpha(1f);
    } else {
      // Example: a 65-character title, an empty field or the unchanged initial text all land here.
      binding.doneButton.setEnabled(false);
      binding.doneButton.setAlpha(0.25f);
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
