/*
 * Margin layout parameters with added per-child gravity values and first, last, hidden and
 * expanded flags; all three constructors only delegate to the superclass, so the added fields
 * start at 0 or false.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExpandableLayoutParams extends ViewGroup.MarginLayoutParams {
    public int gravityX;
    public int gravityY;
    public boolean isFirst;
    public boolean isHidden;
    public boolean isLast;
    public boolean expanded;

    public ExpandableLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ExpandableLayoutParams(int i, int i2) {
        super(i, i2);
    }

    public ExpandableLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
