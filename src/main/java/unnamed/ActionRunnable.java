/*
 * Runs one of several deferred actions, chosen by the action byte given at construction and
 * applied to the target object, which each case casts to the type it expects. Case 0 is a
 * self-reposting auto-scroll step for a drop-down list driven by a ScrollRamp. Case 5 drains a
 * PoolSettings task queue on the current thread. The other cases refresh drawables, menus or input
 * state. Any Throwable, checked or not, leaves run() through a generic rethrow without being
 * wrapped.
 */
package unnamed;

import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView$SearchAutoComplete;
import androidx.appcompat.widget.Toolbar;

import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ActionRunnable implements Runnable {

    /**
     * Selects the switch case, and values other than 0 to 6 fall to the menu-rebuild default. The
     * target must be of the type that case casts to, or a ClassCastException is raised.
     */
    public final byte action;

    public final Object target;

    public ActionRunnable(Object obj, byte b) {
        this.action = b;
        this.target = obj;
    }

    @Override
    public final void run() {
        try {
            switch (this.action) {
                case 0: {
                    ListAutoScroller autoScroller = (ListAutoScroller) this.target;
                    DropDownList targetView = autoScroller.target;
                    ScrollRamp ramp = autoScroller.scroller;
                    // Once animating is cleared, the step returns without reposting, which ends
                    // the scroll loop.
                    if (!autoScroller.animating) {
                        return;
                    }
                    // The first step after a start resets the ramp: ramp-up begins now, no stop
                    // time is set yet, and the delta clock starts from the same instant.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        ramp.startTime = now;
                        ramp.stopTime = -1L;
                        ramp.lastDeltaTime = now;
                        ramp.stopValue = 0.5f;
                    }
                    // After a stop time has been set, scrolling goes on for rampDownDuration ms
                    // past it, and then the loop ends.
                    if (ramp.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > ramp.stopTime + ramp.rampDownDuration) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (!autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    // A single ACTION_CANCEL (action 3) goes to the list before scrolling, so it
                    // drops the gesture it was tracking.
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                        targetView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // lastDeltaTime stays 0 until the reset block above sets it, and reaching here
                    // with 0 raises the illegal-state error instead of scrolling.
                    if (ramp.lastDeltaTime != 0) {
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = ramp.getValueAt(currentTime);
                        long elapsed = currentTime - ramp.lastDeltaTime;
                        ramp.lastDeltaTime = currentTime;
                        // 4v − 4v² equals 4v(1 − v), which peaks at 1.0 when v is 0.5. For
                        // example, 16 ms elapsed at v 0.5 with targetVelocity 0.5 scrolls 8
                        // pixels, and the int cast truncates toward zero.
                        int scrollDelta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * ramp.targetVelocity);
                        autoScroller.listView.scrollListBy(scrollDelta);
                        WeakHashMap animatorMap = ViewSupport.animatorMap;
                        // Reposting this same runnable on the next animation frame keeps the
                        // scroll going until one of the exits above fires.
                        targetView.postOnAnimation(this);
                        return;
                    }
                    Errors.illegalState("Cannot compute scroll delta before calling start()");
                    return;
                }
                // Refreshes the drawable's state with true, then redraws it.
                case 1: {
                    SelectorDrawable drawable = (SelectorDrawable) this.target;
                    drawable.updateState(true);
                    drawable.invalidateSelf();
                    return;
                }
                case 2: {
                    DropDownList listView = (DropDownList) this.target;
                    // Clearing pendingRunnable first marks the post as consumed before the state
                    // refresh runs.
                    listView.pendingRunnable = null;
                    listView.drawableStateChanged();
                    return;
                }
                case 3:
                    ((ToggleTarget) this.target).apply(true);
                    return;
                case 4: {
                    SearchView$SearchAutoComplete autoComplete = (SearchView$SearchAutoComplete) this.target;
                    // Shows the soft keyboard for the field only when its boolean flag is set,
                    // then clears the flag so the request is served once.
                    if (autoComplete.i) {
                        ((InputMethodManager) autoComplete.getContext().getSystemService("input_method")).showSoftInput(autoComplete, 0);
                        autoComplete.i = false;
                        return;
                    }
                    return;
                }
                case 5: {
                    PoolSettings poolSettings = (PoolSettings) this.target;
                    QueuedTask task;
                    // The counter bump and the first dequeue happen under the settings lock, the
                    // same lock held for every later afterRun and nextTask call.
                    synchronized (poolSettings) {
                        poolSettings.runnerCount++;
                        task = poolSettings.nextTask();
                    }
                    // With nothing queued, the runner returns before the thread name is touched.
                    if (task == null) {
                        return;
                    }
                    // The current name is saved so the finally block can restore it after tasks
                    // rename the thread.
                    Thread currentThread = Thread.currentThread();
                    String name = currentThread.getName();
                    try {
                        // Keeps running queued tasks on this thread until none is left.
                        while (true) {
                            QueuedTask runningTask = task;
                            try {
                                currentThread.setName(runningTask.name);
                                Logger logger = ((PoolSettings) this.target).logger;
                                TaskRunner taskRunner = runningTask.queue;
                                // Timing and logging happen only when FINE is enabled, and
                                // otherwise startNanos is -1 and is not read.
                                boolean loggable = logger.isLoggable(Level.FINE);
                                long startNanos;
                                if (loggable) {
                                    startNanos = System.nanoTime();
                                    AppLogger.logTask(logger, runningTask, taskRunner, "starting");
                                } else {
                                    startNanos = -1L;
                                }
                                long delay;
                                try {
                                    // The delay returned by runOnce is passed to afterRun along
                                    // with the completed task.
                                    delay = runningTask.runOnce();
                                } catch (Throwable th) {
                                    if (loggable) {
                                        AppLogger.logTask(logger, runningTask, taskRunner, "failed a run in " + AppLogger.formatDuration(System.nanoTime() - startNanos));
                                    }
                                    // The failure is logged with its duration and rethrown to the
                                    // outer handler, which reports the run as failed.
                                    throw th;
                                }
                                if (loggable) {
                                    AppLogger.logTask(logger, runningTask, taskRunner, "finished run in " + AppLogger.formatDuration(System.nanoTime() - startNanos));
                                }
                                PoolSettings poolSettings2 = (PoolSettings) this.target;
                                // Reporting the finished run and taking the next task share one
                                // lock hold, so no other runner sees the queue between the two
                                // steps.
                                synchronized (poolSettings2) {
                                    poolSettings2.afterRun(runningTask, delay, true);
                                    task = poolSettings2.nextTask();
                                }
                                if (task == null) {
                                    return;
                                }
                            } catch (Throwable th) {
                                // A failed run is reported with delay -1 and false.
                                PoolSettings poolSettings3 = (PoolSettings) this.target;
                                synchronized (poolSettings3) {
                                    poolSettings3.afterRun(runningTask, -1L, false);
                                }
                                // Throwables other than interruption propagate out of run(). An
                                // interruption sets the thread's interrupt flag again and ends
                                // this runner quietly.
                                if (!(th instanceof InterruptedException)) {
                                    throw th;
                                }
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    } finally {
                        // Restores the original name whether the loop ends by return or by throw.
                        currentThread.setName(name);
                    }
                }
                case 6:
                    ((Toolbar) this.target).u();
                    return;
                // Rebuilds the host's menu from its window callback.
                default: {
                    ToolbarMenuHost menuHost = (ToolbarMenuHost) this.target;
                    Window.Callback callback = menuHost.windowCallback;
                    Menu menu = menuHost.getMenu();
                    // Only a MenuBuilder can pause item updates, so any other Menu is rebuilt
                    // without pausing.
                    MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
                    if (menuBuilder != null) {
                        menuBuilder.suspendItemUpdates();
                    }
                    try {
                        menu.clear();
                        // Panel id 0 is the options panel. If the callback declines to create or
                        // prepare it, the menu is cleared so no half-built items remain.
                        if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                            menu.clear();
                        }
                    } finally {
                        // Resuming in finally keeps item updates from staying suspended when the
                        // callback throws.
                        if (menuBuilder != null) {
                            menuBuilder.resumeItemUpdates();
                        }
                    }
                    return;
                }
            }
        } catch (Throwable th) {
            // sneakyThrow always throws, and the throw keyword here only gives the statement a
            // RuntimeException type.
            throw sneakyThrow(th);
        }
    }

    /**
     * The cast to T is erased at run time, so the original Throwable is thrown as is, checked or
     * not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
