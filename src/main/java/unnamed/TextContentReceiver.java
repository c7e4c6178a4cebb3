/*
 * Pastes clip content into a text view: onReceive turns each clip item into text with
 * coerceItemText, replaces the current selection with the first non-null item, and appends each
 * later item after the cursor, preceded by a newline. Content whose source is 2 is returned
 * untouched; otherwise null is returned once the items are inserted.
 */
package unnamed;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/** Inserts the text of received clip items into a {@link TextView}. */
public final class TextContentReceiver implements ReceiveContentListener {
  @Override
  public ContentInfo onReceive(View view, ContentInfo contentInfo) {
    if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
      Log.d("ReceiveContent", "onReceive: " + contentInfo);
    }
    int source = contentInfo.getSource();
    if (source == 2) {
      return contentInfo;
    }
    ClipData clip = contentInfo.getClip();
    int flags = contentInfo.getFlags();
    // The view must be a TextView whose text is Editable, or these casts throw ClassCastException.
    TextView tv = (TextView) view;
    Editable text = (Editable) tv.getText();
    Context context = tv.getContext();
    boolean didFirst = false;
    for (int i = 0; i < clip.getItemCount(); i++) {
      CharSequence itemText = coerceItemText(context, clip.getItemAt(i), flags);
      if (itemText != null) {
        if (!didFirst) {
          replaceSelection(text, itemText);
          didFirst = true;
        } else {
          // The cursor sits after the previously inserted text, so with items A and B the result
          // reads A, newline, B.
          text.insert(Selection.getSelectionEnd(text), "\n");
          text.insert(Selection.getSelectionEnd(text), itemText);
        }
      }
    }
    return null;
  }

  public static CharSequence coerceItemText(Context context, ClipData.Item item, int flags) {
    // flag bit 1: convert to plain text
    if ((flags & 1) != 0) {
      CharSequence text = item.coerceToText(context);
      return (text instanceof Spanned) ? text.toString() : text;
    } else {
      return item.coerceToStyledText(context);
    }
  }

  public static void replaceSelection(Editable editable, CharSequence replacement) {
    int selectionStart = Selection.getSelectionStart(editable);
    int selectionEnd = Selection.getSelectionEnd(editable);
    // The selection may be backwards or absent (-1), so the bounds are ordered and clamped: start
    // 7, end 3 gives range 3..7, and -1, -1 gives 0..0, inserting at the beginning.
    int start = Math.max(0, Math.min(selectionStart, selectionEnd));
    int end = Math.max(0, Math.max(selectionStart, selectionEnd));
    // Collapsing the selection to the range end before replacing leaves the cursor after the
    // inserted text, which is where onReceive appends the following items.
    Selection.setSelection(editable, end);
    editable.replace(start, end, replacement);
  }
}
