/*
 * Static pass-throughs that set the enter and exit Transition of a PopupWindow, with no state of
 * their own.
 */
package unnamed;

import android.transition.Transition;
import android.widget.PopupWindow;

public abstract class PopupWindowTransitions {
    public static void setEnterTransition(PopupWindow popup, Transition transition) {
        popup.setEnterTransition(transition);
    }
    public static void setExitTransition(PopupWindow popup, Transition transition) {
        popup.setExitTransition(transition);
    }
}
