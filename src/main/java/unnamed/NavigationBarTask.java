package unnamed;

import rs.brivirio.tiger.BaseActivity;

/**
 * Shows (0) or hides (1) the system bars through the root shell, for devices without a vendor
 * navigation bar API. Runs on BaseActivity's single worker thread; a finished hide task clears
 * BaseActivity.navigationTaskScheduled so the next hide request can queue again.
 */
public final class NavigationBarTask implements Runnable {
    private static final String TAG = "NavigationBarTask";
    public final byte kind;

    public NavigationBarTask(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            if (kind == 1) {
                ShellExecutor.execute("settings put global policy_control immersive.full=*");
            } else {
                ShellExecutor.execute("settings put global policy_control null");
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Navigation bar %s failed: %s", kind == 1 ? "hide" : "show", e.getMessage());
        } finally {
            if (kind == 1) {
                BaseActivity.navigationTaskScheduled.set(false);
            }
        }
    }
}
