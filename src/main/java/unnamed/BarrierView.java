/*
 * Holds a barrier type on the view itself, while the margin and the gone-widget flag live in the
 * params object that their getters and setters read and write directly.
 */
package unnamed;

import android.content.Context;

public final class BarrierView extends ConstraintHelperBase {
    public int type;
	public BarrierParams params;
	
    public boolean getAllowsGoneWidget() {
        return this.params.allowsGoneWidget;
    }

    public int getMargin() {
		return this.params.margin;
	}

	public int getType() {
        return this.type;
    }

	public void setAllowsGoneWidget(final boolean allowsGoneWidget) {
        this.params.allowsGoneWidget = allowsGoneWidget;
    }

    public void setDpMargin(final int margin) {
		// Converts dp to pixels, rounding to the nearest pixel: 5 dp at density 1.5 gives 7.5,
		// plus 0.5 is 8.0, which the cast turns into 8.
		this.params.margin = (int) (margin * this.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setMargin(final int margin) {
		this.params.margin = margin;
    }

    public void setType(final int type) {
        this.type = type;
    }
	
    public BarrierView(Context context) {
		super(context);
    }
	
}
