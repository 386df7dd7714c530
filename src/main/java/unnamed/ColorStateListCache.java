/*
 * Keeps SparseArrays of ColorStateListCacheEntry objects, one per key, in a WeakHashMap guarded by
 * cacheLock. cacheTintList creates a key's array on first use and appends the list together with
 * the key's current resources configuration and the theme.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.WeakHashMap;

public abstract class ColorStateListCache {
   public static final ThreadLocal threadLocal = new ThreadLocal();
   /**
    * Weak keys let an entry drop out once nothing else references its key.
    */
   public static final WeakHashMap colorCache = new WeakHashMap(0);
   public static final Object cacheLock = new Object();

   public static void cacheTintList(ColorStateListCacheKey key, int id, ColorStateList colorStateList, Resources.Theme theme) {
      Object object = cacheLock;
      synchronized (object) {
         SparseArray sparseArray = (SparseArray)colorCache.get(key);
         if (sparseArray == null) {
            sparseArray = new SparseArray();
            colorCache.put(key, sparseArray);
         }
         sparseArray.append(id, (Object)new ColorStateListCacheEntry(colorStateList, key.resources.getConfiguration(), theme));
         return;
      }
   }
}
