/*
 * Keeps a set of periodic background jobs running for as long as the service lives, all on one
 * main-looper Handler. onCreate reads each job's interval from integer resources and the HTTP
 * server port from DeviceInfo, then settles any update left pending from before the start. Every
 * onStartCommand clears the Handler queue and runs each job once straight away. Each Runnable runs
 * its task and then reposts itself with its own interval, so the jobs repeat independently of one
 * another. onDestroy clears the queue so no job fires after the service is gone.
 */
package rs.brivirio.tiger.Common;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import rs.brivirio.tiger.Common.AppUpdate.UpdateCheckTask;
import rs.brivirio.tiger.Common.AppUpdate.UpdateHelper;
import rs.brivirio.tiger.Common.CacheClean.CacheCleanerTask;
import rs.brivirio.tiger.Common.CacheClean.IcalCacheCleanerTask;
import rs.brivirio.tiger.Common.FirmwareUpdate.FirmwareUpdateCheckTask;
import rs.brivirio.tiger.Common.FirmwareUpdate.FirmwareUpdateHelper;
import rs.brivirio.tiger.Common.HeartBeat.HeartBeatTask;
import rs.brivirio.tiger.Common.LanguageUpdate.LanguageUpdateTask;
import rs.brivirio.tiger.Common.LicenseCheck.LicenseCheckTask;
import rs.brivirio.tiger.Common.ReservationFetch.ReservationFetchTask;
import rs.brivirio.tiger.Common.Skin.SkinTask;
import rs.brivirio.tiger.Common.Sync.SyncTask;
import rs.brivirio.tiger.Helpers.ApiCacheManager;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Helpers.IoT.SensorTask;
import rs.brivirio.tiger.Models.EventLog;

import unnamed.AppLogger;
import unnamed.CalendarDefaults;

public class Scheduler extends OrmLiteBaseService<DatabaseHelper> {
    private static final String TAG = Scheduler.class.getSimpleName();
    /**
     * Bound to the main looper, so every job below, and every task it runs directly, executes on
     * the main thread. This one queue is what onStartCommand and onDestroy clear.
     */
    private final Handler schedulerHandler = new Handler(Looper.getMainLooper());

    private int httpServerPort;

    /**
     * Set to this service in onCreate and handed to the tasks that take a context. It stays null
     * until onCreate has run.
     */
    private OrmLiteBaseService<DatabaseHelper> context;
    /**
     * The interval fields hold resource values passed straight to postDelayed, so they are
     * milliseconds: a value of 60000 reruns the job once a minute. They are read only in onCreate,
     * so a changed value takes effect only when the service is recreated.
     */
    private int appUpdateInterval;

    private int firmwareUpdateInterval;

    private int syncInterval;

    private int languageUpdateInterval;

    private int licenseCheckInterval;

    private int reservationFetchInterval;

    private int heartBeatInterval;

    private int eventLogSendInterval;

    private int hardwareStatisticsInterval;

    private int cacheCleanerInterval;

    private int icalCacheCleanerInterval;

    private int themeCheckInterval;

    private int sensorCheckInterval;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only, so nothing can bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppLogger.debug(TAG, "onCreate()");

        context = this;

        appUpdateInterval = getResources().getInteger(CalendarDefaults.APP_UPDATE_BACKGROUND_CHECK_INTERVAL);

        syncInterval = getResources().getInteger(CalendarDefaults.INTER_DEVICE_SYNC_INTERVAL);

        languageUpdateInterval = getResources().getInteger(CalendarDefaults.LANGUAGE_UPDATE_INTERVAL);

        reservationFetchInterval = getResources().getInteger(CalendarDefaults.RESERVATION_FETCH_INTERVAL);

        heartBeatInterval = getResources().getInteger(CalendarDefaults.HEART_BEAT_BROADCAST_INTERVAL);

        firmwareUpdateInterval = getResources().getInteger(CalendarDefaults.FW_UPDATE_BACKGROUND_CHECK_INTERVAL);
        licenseCheckInterval = getResources().getInteger(CalendarDefaults.LICENSE_CHECK_INTERVAL);
        eventLogSendInterval = getResources().getInteger(CalendarDefaults.EVENT_LOG_SEND_INTERVAL);
        hardwareStatisticsInterval = getResources().getInteger(CalendarDefaults.HARDWARE_STATISTICS_INTERVAL);

        cacheCleanerInterval = getResources().getInteger(CalendarDefaults.CACHE_CLEAN_INTERVAL);

        icalCacheCleanerInterval = getResources().getInteger(CalendarDefaults.ICAL_CACHE_CLEAN_INTERVAL);

        DeviceInfo deviceInfo = new DeviceInfo();
        // The port is captured once here and reused by every sync run.
        httpServerPort = deviceInfo.getHttpServerPort();

        themeCheckInterval = getResources().getInteger(CalendarDefaults.SKIN_CHECK_INTERVAL);

        sensorCheckInterval = getResources().getInteger(CalendarDefaults.SENSOR_CHECK_INTERVAL);

        // Settles an app or firmware update started before this start: INSTALLING becomes READY
        // when the running version is the one that was installed.
        UpdateHelper.checkUpdateSuccessAndCleanUp();
        FirmwareUpdateHelper.checkUpdateSuccessAndCleanUp();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debug(TAG, "onDestroy()");
        // Drops every pending repost, which ends all job loops once the service stops.
        schedulerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(TAG, "onStartCommand()");

        // Without this clear, each further start would add another self-reposting chain per job,
        // and every job would then run once more per interval for each extra start.
        schedulerHandler.removeCallbacksAndMessages(null);

        // Each job runs immediately here rather than after its first interval. The order below
        // fixes only the first runs, since later runs follow each job's own delay.
        appUpdateRunnable.run();
        syncRunnable.run();
        languageUpdateRunnable.run();
        reservationFetchRunnable.run();
        heartBeatRunnable.run();
        firmwareUpdateRunnable.run();
        licenseCheckRunnable.run();
        eventLogSendRunnable.run();
        hardwareStatisticsRunnable.run();
        cacheCleanerRunnable.run();
        icalCacheCleanerRunnable.run();
        themeCheckRunnable.run();
        sensorCheckRunnable.run();

        // If the system kills the service, it restarts it and redelivers the last Intent, so
        // onStartCommand runs again and the loops restart.
        return START_REDELIVER_INTENT;
    }


    /**
     * Every job builds a new task object on each run, so any state kept between runs lives in
     * static fields, such as the counter and flag used here.
     */
    Runnable reservationFetchRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting reservation fetch task");

            AppLogger.debug(TAG, String.valueOf(ReservationFetchTask.fetch_end));

            // Once the counter exceeds 2, that is at 3 or more, it is reset to 0 and fetch_end is
            // set before this run starts.
            if(ReservationFetchTask.failed_fetch_counter > 2) {
                ReservationFetchTask.failed_fetch_counter = 0;
                ReservationFetchTask.fetch_end = true;
            }

            (new ReservationFetchTask(context)).run();
            // The repost comes after the task's run() returns, so the next run is timed from the
            // end of this one and not from its start; the other jobs follow the same pattern.
            schedulerHandler.postDelayed(this, reservationFetchInterval);
        }
    };
    Runnable appUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // App update checks are skipped on the NHG47K build
            if (!Build.DISPLAY.equals("NHG47K release-keys")) {
                AppLogger.debug(TAG, "Starting app update task");
                (new UpdateCheckTask(context, new UpdateCheckTask.IUpdateCheckListener() {
                    @Override
                    public void onFinished() {

                    }
                })).run();
            }
            // The repost sits outside the build check, so on the excluded build this loop keeps
            // ticking without doing any work.
            schedulerHandler.postDelayed(this, appUpdateInterval);
        }
    };
    Runnable firmwareUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The check runs on Philips and Qbic devices only; the loop reposts on every device.
            if (DeviceInfo.isPhilips() || DeviceInfo.isQbic()) {
                AppLogger.debug(TAG, "Starting firmware update task");
                (new FirmwareUpdateCheckTask(context)).run();
            }
            schedulerHandler.postDelayed(this, firmwareUpdateInterval);
        }
    };

    Runnable languageUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting language update task");
            (new LanguageUpdateTask(context)).run();
            schedulerHandler.postDelayed(this, languageUpdateInterval);
        }
    };

    Runnable licenseCheckRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting license check task");
            (new LicenseCheckTask(context)).run();
            schedulerHandler.postDelayed(this, licenseCheckInterval);
        }
    };

    Runnable eventLogSendRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception from sending is caught and logged, so the repost below still runs and
            // the loop survives a failed send.
            try {
                EventLogger.sendEvents();
            } catch (Exception e) {
                AppLogger.error(TAG, "Event log scheduler error: %s", e.getMessage());
            }

            schedulerHandler.postDelayed(this, eventLogSendInterval);
        }
    };

    Runnable hardwareStatisticsRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Each run writes one "statistics" event built from
                // EventLog.getHardwareStatistics(). As in the send job, a failure is only logged
                // and the job still reposts.
                EventLogger.writeEvent("statistics", EventLog.getHardwareStatistics());
            } catch (Exception e) {
                AppLogger.error(TAG, "Hardware Statistics scheduler error: %s", e.getMessage());
            }

            schedulerHandler.postDelayed(this, hardwareStatisticsInterval);
        }
    };
    Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting sync task");
            (new SyncTask(context, httpServerPort, new SyncTask.SyncCallback() {
                @Override
                public void onFinished(int synced, int queued) {
                    // The callback receives synced first and queued second, while the format
                    // string lists QUEUED first, so the arguments are passed in that order.
                    AppLogger.info(TAG, "Sync task finished QUEUED=%d, SYNCED=%d", queued, synced);
                }
            })).run();
            schedulerHandler.postDelayed(this, syncInterval);
        }
    };

    Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting heart beat task");
            (new HeartBeatTask()).run();
            schedulerHandler.postDelayed(this, heartBeatInterval);
        }
    };

    Runnable cacheCleanerRunnable = new Runnable() {
        @Override
        public void run() {

            // Only this job passes the application context instead of the service.
            AppLogger.debug(TAG, "Starting cache cleaning task");
            (new CacheCleanerTask(getApplicationContext())).run();


            schedulerHandler.postDelayed(this, cacheCleanerInterval);

        }
    };

    Runnable icalCacheCleanerRunnable = new Runnable() {
        @Override
        public void run() {
            // A null cached type, or any value other than "icalendar" in any letter case, skips
            // the cleaner. The job reposts either way.
            String calendarType = ApiCacheManager.getCachedCalendarType();
            AppLogger.debug(TAG, "Starting icalendar cache cleaning task");
            if (calendarType != null && calendarType.equalsIgnoreCase("icalendar")) {
                AppLogger.debug(TAG, "Triggering Icalendar cache cleaning task");
                (new IcalCacheCleanerTask(context)).run();
            } else {
                AppLogger.debug(TAG, "Icalendar cache cleaning task skipped");
            }

            schedulerHandler.postDelayed(this, icalCacheCleanerInterval);
        }
    };

    Runnable themeCheckRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting theme task");
            (new SkinTask()).run();
            schedulerHandler.postDelayed(this, themeCheckInterval);
        }
    };

    Runnable sensorCheckRunnable = new Runnable() {
        @Override
        public void run() {
            AppLogger.debug(TAG, "Starting sensor check task");
            (new SensorTask()).run();
            schedulerHandler.postDelayed(this, sensorCheckInterval);
        }
    };
}
