/*
 * Concrete BaseHeaderHolder that adds nothing; both constructors just defer to the superclass.
 */
package unnamed;

public final class DefaultHeader extends BaseHeaderHolder {
    public DefaultHeader() {
    }

    public DefaultHeader(HeaderRequest request) {
        super(request);
    }
}
