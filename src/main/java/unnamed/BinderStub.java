package unnamed;

import android.os.Binder;
import android.os.IInterface;

/**
 * Abstract Binder base class. Subclasses provide the IInterface methods themselves.
 */
public abstract class BinderStub extends Binder implements IInterface {

    public static final int DEFAULT_CODE = 0;

}
