package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Ends a fade: after a fade-in (0) the view is fully opaque; after a fade-out (1) it is gone.
 */
public final class FadeListener extends AnimatorListenerAdapter {
    public final View view;
    public final byte kind;

    public FadeListener(View view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setAlpha(1f);
        }
    }
}
