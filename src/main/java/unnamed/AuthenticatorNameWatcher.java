/*
 * Watches the edit dialog's name field after each change. It enables the save button at full
 * opacity only when the trimmed name is non-empty, differs from the initial text and is at most 64
 * characters. Otherwise the button is disabled and dimmed to a quarter.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the edit dialog's save button only for a new, non-empty name of at most 64 characters.
 */
public class AuthenticatorNameWatcher implements TextWatcher {
    public final String initialText;
    public final EditDialogBinding binding;

    public AuthenticatorNameWatcher(String initialText, EditDialogBinding binding) {
        this.initialText = initialText;
        this.binding = binding;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        String name = String.valueOf(s).trim();
        // The trimmed text is compared, so "Work " against an initial "Work" stays disabled.
        boolean valid = !name.isEmpty() && !name.equals(initialText) && name.length() <= 64;
        binding.saveButton.setEnabled(valid);
        binding.saveButton.setAlpha(valid ? 1f : 0.25f);
    }
}
