/*
 * Groups static helpers over platform APIs: getters that each return one predefined
 * AccessibilityNodeInfo.AccessibilityAction constant, unchecked casts to OnBackInvokedCallback and
 * CloseGuard, read and write access to Configuration.colorMode, a type test for
 * EchConfigMismatchException, and a method that raises an SSLException for a certificate name
 * mismatch. None of the methods reads or writes shared state, so they may be called in any order.
 * The class declares no instance fields or methods, so its two static instances carry no data and
 * differ only in identity.
 */
package unnamed;

import android.content.res.Configuration;
import android.net.ssl.EchConfigMismatchException;
import android.util.CloseGuard;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedCallback;

import javax.net.ssl.SSLException;

public final class AccessibilityApi {
    /**
     * Created together with secondaryHelper in the static initializer when the class is first
     * loaded; being final, both references stay fixed afterwards.
     */
    public static final AccessibilityApi primaryHelper;
    public static final AccessibilityApi secondaryHelper;
    static {
        primaryHelper = new AccessibilityApi();
        secondaryHelper = new AccessibilityApi();
    }
    /**
     * Each getter of this kind returns the platform's static constant itself, so repeated calls
     * give the same object and identity comparison works.
     */
    public static AccessibilityNodeInfo.AccessibilityAction getScrollUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getScrollDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getScrollLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getScrollRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getScrollToPositionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getSetProgressAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getContextClickAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getShowOnScreenAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getMoveWindowAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getShowTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getHideTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getPageUpAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getPageDownAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getPageLeftAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getPageRightAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getPressAndHoldAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getImeEnterAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getDragStartAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getDragCancelAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getDragDropAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP;
    }
    public static AccessibilityNodeInfo.AccessibilityAction getShowTextSuggestionsAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS;
    }

    /**
     * The cast is unchecked at compile time: an object of another type raises ClassCastException
     * here, while null is returned as null.
     */
    public static OnBackInvokedCallback toBackInvokedCallback(Object obj) {
        return (OnBackInvokedCallback) obj;
    }

    /**
     * Same cast rule: a mismatched type throws ClassCastException, and null passes through.
     */
    public static CloseGuard toCloseGuard(Object obj) {
        return (CloseGuard) obj;
    }

    /**
     * Reads the public colorMode field directly; a null config throws NullPointerException.
     */
    public static int getColorMode(Configuration config) {
        return config.colorMode;
    }

    /**
     * Overwrites colorMode with the value as given, with no range check, so a caller that needs
     * the old value must read it first.
     */
    public static void setColorMode(Configuration config, int value) {
        config.colorMode = value;
    }

    /**
     * Returns false for null, because instanceof is false for null, and true for instances of any
     * subclass.
     */
    public static boolean isEchConfigMismatch(Object obj) {
        return obj instanceof EchConfigMismatchException;
    }

    /**
     * Always throws and never returns normally. Both arguments are joined by string concatenation,
     * so null prints as null; o = host and o2 = [a, b] give the message Certificate for <host>
     * doesn't match any of the subject alternative names: [a, b].
     */
    public static void throwCertificateMismatch(Object o, Object o2) throws SSLException {
        throw new SSLException("Certificate for <" + o + "> doesn't match any of the subject alternative names: " + o2);
    }
}
