/*
 * A Runnable that holds one toast's settings and does all its work in run. run shows a plain
 * Toast.makeText when no style is given; otherwise it builds a padded, centered TextView and
 * styles it with the colors and size. parseColor turns each color string into an ARGB int or null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.ApiInterpreter;

/**
 * Shows the show_toast route's message on the main thread. A null color or a text size below 1
 * keeps the toast's default; a color that does not parse is logged and left at its default.
 */
public final class ToastTask implements Runnable {
    private static final String TAG = "ToastTask";

    public final ApiInterpreter apiInterpreter;
    public final String message;
    public final int duration;
    public final String backgroundColor;
    public final String textColor;
    public final String shadowColor;
    public final int textSize;

    public ToastTask(ApiInterpreter apiInterpreter, String message, int duration, String backgroundColor, String textColor, String shadowColor, int textSize) {
        this.apiInterpreter = apiInterpreter;
        this.message = message;
        this.duration = duration;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.shadowColor = shadowColor;
        this.textSize = textSize;
    }

    @Override
    public final void run() {
        Context context = App.getContext();
        // All four style inputs must be absent for the plain toast; if any one is set, the custom
        // view is built instead.
        if (backgroundColor == null && textColor == null && shadowColor == null && textSize < 1) {
            Toast.makeText(context, message, duration).show();
            return;
        }

        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels for this screen, for example 24 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);

        Integer background = parseColor(backgroundColor);
        if (background != null) {
            textView.setBackgroundColor(background);
        }
        Integer text = parseColor(textColor);
        if (text != null) {
            textView.setTextColor(text);
        }
        Integer shadow = parseColor(shadowColor);
        if (shadow != null) {
            // The shadow has blur radius 4 and is offset 2 px right and 2 px down, in the parsed
            // color.
            textView.setShadowLayer(4f, 2f, 2f, shadow);
        }
        // The size is in sp, so it follows the user's font scale; 0 or less keeps the TextView's
        // default size.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        // A Toast made with its constructor has no view, so setView has to come before show.
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(textView);
        toast.show();
    }

    private static Integer parseColor(String color) {
        if (color == null || color.isEmpty()) {
            return null;
        }
        try {
            // Adds the leading "#" that Color.parseColor needs, so "FF0000" and "#FF0000" both
            // parse; a string that still does not parse throws IllegalArgumentException.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            AppLogger.warn(TAG, "Toast color ignored: %s", color);
            return null;
        }
    }
}
