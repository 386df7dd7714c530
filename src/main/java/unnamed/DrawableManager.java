/*
 * Keeps one lazily created DrawableManager bound to the shared ResourceManager, sets that
 * manager's callbacks when the instance is made, and passes each drawable lookup straight to it
 * under the lock.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class DrawableManager {
	public static DrawableManager instance;
	
	public static final PorterDuff.Mode TINT_MODE = PorterDuff.Mode.SRC_IN;
	public ResourceManager resourceManager;

	public static synchronized DrawableManager getInstance() {
		if (instance == null) {
			createInstance();
		}
		
		return instance;
	}


	public static synchronized void createInstance() {
		// Checking again here means a direct call never replaces an existing instance or registers
		// callbacks a second time.
		if (instance == null) {
			instance = new DrawableManager();
		    instance.resourceManager = ResourceManager.getInstance();
			instance.resourceManager.setCallbacks(new DrawableCacheListener(
								(byte) 0));
			
		}
	}

	public final synchronized Drawable getDrawable(Context context, int rid) {
		return resourceManager.getDrawable(context, rid);
	}
}
