/*
 * Ties one registry key to a lifecycle. ON_START registers the callback and contract in
 * registry.launchers and delivers any waiting results. ON_STOP removes the launcher, and
 * ON_DESTROY unregisters the key from the registry.
 */
package unnamed;

import android.content.Intent;

public final class ResultLauncherObserver implements LifecycleEventObserver {

    public final ResultRegistry registry;
    public final String key;
    public final Callback callback;
    public final ResultContract contract;

    public ResultLauncherObserver(ResultRegistry registry, String key, Callback callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        if (LifecycleEvent.ON_START == event) {
            this.registry.launchers.put(this.key, new ResultLauncherEntry(this.callback, this.contract));
            // The pending result is removed before the callback runs, so it is delivered once, and
            // it is delivered before any result saved in savedState.
            if (this.registry.pendingResults.containsKey(this.key)) {
                Object pendingResult = this.registry.pendingResults.get(this.key);
                this.registry.pendingResults.remove(this.key);
                this.callback.onResult(pendingResult);
            }
            // A result restored from savedState is removed from the bundle and handed on as a new
            // ActivityResult with the same code and data.
            ActivityResult activityResult = (ActivityResult)BundleUtils.getParcelable(this.key, this.registry.savedState);
            if (activityResult != null) {
                this.registry.savedState.remove(this.key);
                int i = activityResult.resultCode;
                Intent intent = activityResult.data;
                this.callback.onResult(new ActivityResult(intent, i));
            }
        } else {
            if (LifecycleEvent.ON_STOP == event) {
                this.registry.launchers.remove(this.key);
            } else {
                if (LifecycleEvent.ON_DESTROY == event) {
                    this.registry.unregister(this.key);
                }
            }
        }
    }
}
