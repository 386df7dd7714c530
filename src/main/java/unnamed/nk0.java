package unnamed;

import android.content.res.Resources;

/**
 * Key of ColorStateListCache: the Resources the cached lists were loaded from.
 */
public final class nk0 {
    public final Resources a;

    public nk0(Resources a) {
        this.a = a;
    }
}
