package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Entry of ColorStateListCache: a cached list with the configuration and theme it was loaded for.
 */
public final class ColorStateListCacheEntry {
    public final ColorStateList value;
    public final Configuration configuration;
    public final Resources.Theme theme;

    public ColorStateListCacheEntry(ColorStateList value, Configuration configuration, Resources.Theme theme) {
        this.value = value;
        this.configuration = configuration;
        this.theme = theme;
    }
}
