/*
 * Pastes the clip carried by payload into a TextView's text and returns null. A payload whose
 * contentInfo.a() is 2 is returned untouched. The first item with text replaces the current
 * selection, and each later item is inserted at the selection end after a newline.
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

public final class ReceiveContentCompat {
  public static ek receiveContent(View view, ek payload) {
    if (Log.isLoggable("ReceiveContent", 3)) {
      Log.d("ReceiveContent", "onReceive: ".concat(String.valueOf(payload)));
    }
    dk contentInfo = payload.a;
    if (contentInfo.a() == 2) {
      return payload;
    }
    ClipData clip = contentInfo.b();
    int flags = contentInfo.e();
    // The view must be a TextView whose text is Editable, or this cast throws ClassCastException.
    Editable editable = (Editable) ((TextView) view).getText();
    Context context = view.getContext();
    boolean inserted = false;
    for (int i = 0; i < clip.getItemCount(); i++) {
      ClipData.Item itemAt = clip.getItemAt(i);
      CharSequence itemText;
      // With flag bit 1 set, spans are dropped through toString. Otherwise the styled text is
      // kept.
      if ((flags & 1) != 0) {
        itemText = itemAt.coerceToText(context);
        if (itemText instanceof Spanned) {
          itemText = itemText.toString();
        }
      } else {
        itemText = itemAt.coerceToStyledText(context);
      }
      if (itemText != null) {
        if (inserted) {
          editable.insert(Selection.getSelectionEnd(editable), "\n");
          editable.insert(Selection.getSelectionEnd(editable), itemText);
        } else {
          int selectionStart = Selection.getSelectionStart(editable);
          int selectionEnd = Selection.getSelectionEnd(editable);
          // The selection may be reversed or -1, so it is ordered and clamped to 0. For example, a
          // start of 7 and an end of 3 give replace(3, 7).
          int start = Math.max(0, Math.min(selectionStart, selectionEnd));
          int end = Math.max(0, Math.max(selectionStart, selectionEnd));
          Selection.setSelection(editable, end);
          editable.replace(start, end, itemText);
          inserted = true;
        }
      }
    }
    return null;
  }
}
