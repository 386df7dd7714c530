/*
 * Runnable that calls layout.h() and then animates layout.g vertically with layout.A as listener,
 * storing the animator in layout.z. Mode 0 moves g to translationY 0; any other mode moves it to
 * minus its height.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class OverlayAnimationTask implements Runnable {

    public final ActionBarOverlayLayout layout;
    public final byte mode;

    public OverlayAnimationTask(ActionBarOverlayLayout layout, byte mode) {
        this.layout = layout;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.layout.h();
                this.layout.z = this.layout.g.animate()
                        .translationY(0.0F)
                        .setListener(this.layout.A);
                break;
            default:
                this.layout.h();
                this.layout.z = this.layout.g.animate()
                        .translationY((float) (-this.layout.g.getHeight()))
                        .setListener(this.layout.A);
        }
    }

}
