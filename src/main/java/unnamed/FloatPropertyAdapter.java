/*
 * Forwards each float value set by key to ValueHost.applyFloatValue, using the host given to the
 * constructor, which is also passed to the base class.
 */
package unnamed;

public final class FloatPropertyAdapter extends ValueBinder {
    public final ValueHost parent;

    public FloatPropertyAdapter(ValueHost parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public final void setFloatValue(int key, float floatValue) {
        ValueHost.applyFloatValue(this.parent, key, floatValue);
    }
}
