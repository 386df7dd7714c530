package unnamed;

import android.os.Binder;

/**
 * Abstract Binder base class. Subclasses provide the o00 methods themselves.
 */
public abstract class BinderStub extends Binder implements o00 {

    public static final int DEFAULT_CODE = 0;

}
