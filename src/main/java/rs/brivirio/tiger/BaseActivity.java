package rs.brivirio.tiger;

import android.content.ComponentCallbacks2;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import rs.brivirio.tiger.Common.DeviceInfo;
import rs.brivirio.tiger.Common.LedLight;
import rs.brivirio.tiger.Common.Utils;

import unnamed.NavigationBarTask;

/**
 * Shared base for screens: system bars are hidden in normal operation and shown only in
 * maintenance mode. The static flags below are shared by every activity in the process.
 */
abstract public class BaseActivity extends AppCompatActivity implements ComponentCallbacks2 {

    public static String defaultScreenState = "0";          // Off

    public static String defaultScreenStateNone = "-1";     // Unavailable

    public static boolean screenLocked = false;

    public static boolean keepScreenOn = false;

    public static boolean kioskMode = false;

    public static boolean touchEnabled = false;

    public static boolean rebootPending = false;

    /**
     * "1" when the theme orientation is shown reversed, else "0"; set by applyScreenOrientation.
     */
    public static String screenReverseOrientation = "0";

    /**
     * One worker thread runs navigation bar tasks in submission order, so a show task and a hide
     * task never run at the same time.
     */
    public static final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only the caller that flips this from false to true queues a hide task. The hide task clears
     * it when it is done, so hide requests made while one is queued are dropped.
     */
    public static final AtomicBoolean navigationTaskScheduled = new AtomicBoolean(false);


    /**
     * Hides the system bars unless maintenance mode is active
     *
     */
    public void hideNavigationBar(View decorView) {

        // Maintenance mode is read anew on each call, not cached.
        DeviceInfo deviceInfo = new DeviceInfo();

        if (!deviceInfo.getMaintenanceMode()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Lets content draw under the bars, so the layout does not shift when they hide.
                getWindow().setDecorFitsSystemWindows(false);
                WindowInsetsController controller = getWindow().getInsetsController();

                if (controller != null) {
                    controller.hide(
                            WindowInsets.Type.statusBars() |
                                    WindowInsets.Type.systemBars() |
                                    WindowInsets.Type.systemGestures() |
                                    WindowInsets.Type.navigationBars()
                    );
                    // A swipe brings the bars back briefly; they then hide again on their own.
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                decorView.setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                // Set the sticky immersive flag.
                // Set the content to appear under the system bars so that the content
                // doesn't resize when the system bars hide and show.
                // Hide the nav bar and status bar
            }

            // Devices with navigation bar control use it directly. Devices matched by
            // isAmazonFireTV get neither that nor the background task.
            if (DeviceInfo.hasNavigationBarControl()) {
                Utils.hideNavigationBarWithControl(App.getContext());
            } else if (!DeviceInfo.isAmazonFireTV()) {
                // Check that task is not scheduled before adding another task
                if (navigationTaskScheduled.compareAndSet(false, true)) {
                    NavigationBarTask hideTask = new NavigationBarTask((byte) 1); // pass 1 for hide
                    singleThreadExecutor.execute(hideTask);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the LED off whenever the activity leaves the foreground.
        LedLight.activate(false);
    }

    /**
     * Show navigation bar when maintenance mode is active
     *
     */
    public void showNavigationBar(View decorView) {

        DeviceInfo deviceInfo = new DeviceInfo();

        if (deviceInfo.getMaintenanceMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = getWindow().getInsetsController();
                if (controller != null) {
                    // Only status and navigation bars are shown; systemGestures, which
                    // hideNavigationBar includes, is not listed here.
                    controller.show(
                            WindowInsets.Type.statusBars() |
                                    WindowInsets.Type.navigationBars()
                    );
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                // Before API 30 only the navigation bar stops being hidden;
                // SYSTEM_UI_FLAG_FULLSCREEN keeps the status bar hidden.
                decorView.setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
                        );
            }

            if (DeviceInfo.hasNavigationBarControl()) {
                Utils.showNavigationBarWithControl(App.getContext());
            } else {
                // Unlike the hide path, this is not guarded by navigationTaskScheduled, so each
                // call queues another show task.
                NavigationBarTask activityShown = new NavigationBarTask((byte) 0); // pass 0 for show
                singleThreadExecutor.execute(activityShown);
            }
        }
    }
}
