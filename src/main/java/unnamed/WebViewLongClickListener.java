package unnamed;

import android.view.View;

/**
 * Long presses on the page are consumed, so no text selection or context menu opens.
 */
public final class WebViewLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
