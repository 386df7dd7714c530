package rs.brivirio.tiger.Helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import rs.brivirio.tiger.App;

import unnamed.AppLogger;
import unnamed.StringBuilderUtils;

/**
 * Runs database tasks one at a time on a dedicated thread, ordered by priority.
 * Each task holds the app's database lock while it runs.
 */
public class DatabaseExecutor {

    private static final String TAG = "DatabaseExecutor";

    // Priority enumeration (HIGH, NORMAL, LOW)
    public enum Priority {
        /**
         * Declaration order sets the scheduling order, because compareTo uses the enum ordinal.
         * Reordering these constants changes which tasks run first.
         */
        HIGH,
        NORMAL,
        LOW
    }

    // Tasks run sequentially on a single thread (size=1).
    // We use PriorityBlockingQueue for priority ordering.
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<>(),
            DatabaseExecutor::newExecutorThread );

    // Handler used to post work to the main thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only PrioritizedTask instances are ever handed to the private executor. The
     * PriorityBlockingQueue casts its elements to Comparable, so a plain Runnable would fail
     * there.
     */
    private static class PrioritizedTask implements Runnable, Comparable<PrioritizedTask> {
        private final Priority priority;
        private final Runnable runnable;
        private final long sequenceNumber;

        // Sequence generator ensures FIFO ordering among tasks of the same priority.
        private static final AtomicLong sequenceGenerator = new AtomicLong(0);

        public PrioritizedTask(Priority priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
            // One counter is shared across all priorities. Numbers start at 0 and follow
            // submission order, so equal priorities run first-in, first-out.
            this.sequenceNumber = sequenceGenerator.getAndIncrement();
        }

        @Override
        public int compareTo(PrioritizedTask other) {
            // A lower ordinal runs first. For example, HIGH (0) comes before NORMAL (1), and two
            // NORMAL tasks numbered 5 and 9 run 5 first.
            int priorityComparison = this.priority.compareTo(other.priority);
            if (priorityComparison == 0) {
                return Long.compare(this.sequenceNumber, other.sequenceNumber);
            }
            return priorityComparison;
        }

        @Override
        public void run() {
            String source = "ExecutorTask-" + sequenceNumber;
            try {
                // Hold the database lock while the task runs
                App.lockDatabase("force");
                runnable.run();

            } catch (Exception e) {
                AppLogger.warn(TAG, "Exception in Prioritized DB Task: " + e.getMessage());
            } finally {
                App.unlockDatabase(source);
            }
        }
    }

    /**
     * Executes a task with the specified priority.
     */
    public static void execute(Priority priority, Runnable runnable) {
        // Priority orders only the tasks still waiting in the queue. A running task is never
        // preempted, and if the thread is idle the new task starts at once.
        executor.execute(new PrioritizedTask(priority, runnable));
    }

    /**
     * Executes a database operation with the default priority (NORMAL).
     */
    public static void execute(Runnable runnable) {
        // Defaulting to NORMAL priority
        execute(Priority.NORMAL, runnable);
    }

    /**
     * Executes a database operation and then posts a UI callback when it finishes.
     */
    public static void executeWithUiCallback(Runnable dbTask, Runnable uiCallback) {
        executeWithUiCallback(Priority.NORMAL, dbTask, uiCallback);
    }

    /**
     * Executes a database operation with a specified priority and then posts a UI callback.
     */
    public static void executeWithUiCallback(Priority priority, Runnable dbTask, Runnable uiCallback) {
        // Wrap the DB task to include the UI callback
        Runnable wrappedTask = () -> runThenPostToMain(dbTask, uiCallback);
        execute(priority, wrappedTask);
    }

    /**
     * Helper: Runs a UI callback and logs any exception it throws.
     */
    public static void runUiCallback(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            AppLogger.warn(TAG, StringBuilderUtils.appendException(e, new StringBuilder("UI Callback failed: ")));
        }
    }

    /**
     * Helper: Runs the task, then posts the UI callback to the main thread queue.
     */
    public static void runThenPostToMain(Runnable runnable, Runnable threadExit) {
        // If the database task throws, the UI callback is never posted. The exception goes up to
        // PrioritizedTask.run, which logs it.
        runnable.run();
        // Posting keeps the callback off the database thread. runUiCallback logs any exception it
        // throws instead of letting it reach the main looper.
        mainHandler.post(() -> runUiCallback(threadExit));
    }

    /**
     * Creates the dedicated executor thread.
     */
    public static Thread newExecutorThread(Runnable runnable) {
        // isExecutorThread() compares against this exact name, so the two strings must stay
        // identical.
        return new Thread(runnable, "DB-Executor-Thread");
    }

    /**
     * Checks if there are tasks currently running or waiting in the queue.
     */
    public static boolean isBusy() {
        ThreadPoolExecutor threadPool = executor;
        // The active count and the queue are read separately, so the result can already be stale
        // when it is returned.
        return threadPool.getActiveCount() > 0 || !threadPool.getQueue().isEmpty();
    }

    /**
     * Checks if the current thread is the dedicated Executor thread.
     */
    public static boolean isExecutorThread() {
        // The check goes by name only, so any other thread given the same name also matches.
        return "DB-Executor-Thread".equals(Thread.currentThread().getName());
    }
}
