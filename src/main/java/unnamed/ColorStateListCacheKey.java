package unnamed;

import android.content.res.Resources;

/**
 * Key of ColorStateListCache: the Resources the cached lists were loaded from.
 */
public final class ColorStateListCacheKey {
    public final Resources resources;

    public ColorStateListCacheKey(Resources resources) {
        this.resources = resources;
    }
}
