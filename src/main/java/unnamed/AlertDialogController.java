/*
 * Holds the views, texts, adapter and layout resource ids used to build an alert dialog inside the
 * window of a host AppDialog. The constructor must run first: it reads layout ids and a show-title
 * flag from a styled attribute set, creates a ButtonListener bound to this controller and a
 * WeakHolder on the dialog, then requests a window feature. updateScrollIndicators toggles
 * indicator views from a content view's scroll state, and resolveContainer picks, detaches and
 * inflates container views.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import java.lang.ref.WeakReference;

public final class AlertDialogController {
    public Drawable icon;
    public ImageView iconView;
    public View customView;
    public TextView titleView;
    public TextView messageView;
    public String title;
    public CharSequence message;
    public Button positiveButton;
    public Button negativeButton;
    public Button neutralButton;
    public NestedScrollView scrollView;
    public final int buttonPanelId;
    public final int titleLayoutId;
    public final int listLayoutId;
    public final int listItemLayoutId;
    public final boolean showTitle;
    public final Context context;
    public final AppDialog host;
    public final Window window;
    public ListAdapter adapter;
    public AlertController$RecycleListView listView;
    /**
     * Keeps the dialog only through a WeakReference, so this holder alone does not keep the dialog
     * from being garbage collected.
     */
    public final WeakHolder holder;
    public final ButtonListener handler;
    public int checkedItem = 0;
    public int lastCheckedIndex = -1;

    /**
     * Each indicator becomes VISIBLE (0) while the content can still scroll its way (-1 up for
     * view2, 1 down for view3), else INVISIBLE (4), which keeps its layout space; a null indicator
     * is skipped.
     */
    public static void updateScrollIndicators(View view, View view2, View view3) {
        int i = 4;
        int visibility = 4;
        if (view2 != null) {
            view2.setVisibility(view.canScrollVertically(-1) ? 0 : visibility);
        }
        if (view3 != null) {
            if (view.canScrollVertically(1)) {
                i = 0;
            }
            view3.setVisibility(i);
        }
    }

    /**
     * With view null, falls back to view2, inflating it if it is a ViewStub; both null returns
     * null. Otherwise view2 is removed from its ViewGroup parent so only view stays, and view is
     * returned, inflated first if a ViewStub. A result that is not a ViewGroup throws
     * ClassCastException.
     */
    public static ViewGroup resolveContainer(View view, View view2) {
        ViewParent parent;
        if (view == null) {
            if (view2 instanceof ViewStub) {
                return (ViewGroup) ((ViewStub) view2).inflate();
            }
            return (ViewGroup) view2;
        }
        if (!(view2 == null || (parent = view2.getParent()) == null || !(parent instanceof ViewGroup))) {
            ((ViewGroup) parent).removeView(view2);
        }
        if (view instanceof ViewStub) {
            return (ViewGroup) ((ViewStub) view).inflate();
        }
        return (ViewGroup) view;
    }

    public AlertDialogController(Context context, AppDialog dialog, Window window) {
        ButtonListener buttonListener = new ButtonListener(this, (byte) 1);
        this.handler = buttonListener;
        this.context = context;
        this.host = dialog;
        this.window = window;
        WeakHolder holder = new WeakHolder();
        holder.reference = new WeakReference(dialog);
        this.holder = holder;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(null, StyleableAttrs.alertDialog, 2130903083, 0);
        this.titleLayoutId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.getResourceId(2, 0);
        this.listLayoutId = obtainStyledAttributes.getResourceId(4, 0);
        obtainStyledAttributes.getResourceId(5, 0);
        this.listItemLayoutId = obtainStyledAttributes.getResourceId(7, 0);
        this.buttonPanelId = obtainStyledAttributes.getResourceId(3, 0);
        this.showTitle = obtainStyledAttributes.getBoolean(6, true);
        obtainStyledAttributes.getDimensionPixelSize(1, 0);
        // Recycled after the last read; the TypedArray must not be touched after this.
        obtainStyledAttributes.recycle();
        // Feature 1 is Window.FEATURE_NO_TITLE; window features have to be requested before the
        // dialog's content is set, which is why this runs in the constructor.
        dialog.getDelegate().requestWindowFeature(1);
    }
}
