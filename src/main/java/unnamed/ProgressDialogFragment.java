/*
 * Builds the dialog in code: a horizontal LinearLayout holding a spinner and the please-wait text
 * inside an AlertDialog. setCancelable(false) stops back presses and outside taps from dismissing
 * it.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/** The login client's "please wait" spinner dialog. */
public class ProgressDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        LinearLayout layout = new LinearLayout(requireContext());
        // 24 dp converted to pixels, so a density of 2.0 gives 48 px. The text gets this padding
        // only on its left.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setText(StringIds.lc_msg_please_wait);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        return new AlertDialog.Builder(requireContext()).setView(layout).create();
    }
}
