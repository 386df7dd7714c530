/*
 * Wraps an EditText's InputConnection so that each delete of surrounding text is offered first to
 * y7.F. The wrapped connection handles the delete only when y7.F returns false. The constructor
 * acts only when jp.k is set and jp.a().b() returns 1. In that case it writes an emojiCompat
 * metadata version and a replaceAll flag of false into editorInfo.extras.
 */
package unnamed;

import android.os.Bundle;
import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class EmojiInputConnection extends InputConnectionWrapper {
  public final EditText editText;
  public final TagBasedDelegate delegate;

  public EmojiInputConnection(
      EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
    // With false, setTarget cannot later swap the wrapped connection.
    super(inputConnection, false);
    this.delegate = new TagBasedDelegate((byte) 22);
    this.editText = editText;
    if (jp.k != null) {
      jp instance = jp.a();
      if (instance.b() == 1) {
        // A null editorInfo has no extras to fill, so construction ends here.
        if (editorInfo == null) {
          return;
        }
        if (editorInfo.extras == null) {
          editorInfo.extras = new Bundle();
        }
        fp helper = instance.e;
        helper.getClass();
        Bundle bundle = editorInfo.extras;
        m90 metadata = (m90) helper.c.e;
        // A zero offset writes version 0. Otherwise the value written is the int read from
        // metadata.b at offset plus metadata.a.
        int offset = metadata.a(4);
        bundle.putInt("android.support.text.emoji.emojiCompat_metadataVersion",
            offset != 0 ? metadata.b.getInt(offset + metadata.a) : 0);
        editorInfo.extras.putBoolean("android.support.text.emoji.emojiCompat_replaceAll", false);
      }
    }
  }

  public final boolean deleteSurroundingText(
      int beforeLength, int afterLength) {
    TagBasedDelegate helpDelegate = this.delegate;
    Editable editable = this.editText.getEditableText();
    helpDelegate.getClass();
    // The only difference from the code-point variant below is the final argument to y7.F: false
    // here, true there.
    return y7.F(
            this, editable, beforeLength, afterLength, false)
        || super.deleteSurroundingText(beforeLength, afterLength);
  }

  public final boolean deleteSurroundingTextInCodePoints(
      int beforeLength, int afterLength) {
    TagBasedDelegate helpDelegate = this.delegate;
    Editable editable = this.editText.getEditableText();
    helpDelegate.getClass();
    return y7.F(
            this, editable, beforeLength, afterLength, true)
        || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
  }
}
