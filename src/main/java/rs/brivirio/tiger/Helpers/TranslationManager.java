/*
 * Serves UI strings for the language chosen in preferences from a JSON object cached in memory,
 * loaded from the language table. getTranslation returns the key itself until the cache exists,
 * and it starts an asynchronous load when there is no cache. The AtomicBoolean allows only one
 * load at a time. CACHE_LOCK guards the cache and its language key.
 */
package rs.brivirio.tiger.Helpers;

import android.database.Cursor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.PreferenceStore;

import unnamed.AppLogger;

public class TranslationManager {

    private static final String TAG = "TranslationManager";

    private static volatile TranslationManager instance;
    private JSONObject languageCache;
    private String cachedLanguageKey = null;
    /**
     * Set by compareAndSet before a load starts and reset in finally once it ends, so only one
     * load runs at a time and a failed load does not block later ones.
     */
    private final AtomicBoolean isReloading = new AtomicBoolean(false);
    private final Object CACHE_LOCK = new Object();

    private TranslationManager() {}

    public static TranslationManager getInstance() {
        if (instance == null) {
            synchronized (TranslationManager.class) {
                if (instance == null) {
                    instance = new TranslationManager();
                }
            }
        }
        return instance;
    }

    private void runAsyncReload() {
        try {
            loadFromDb();
        } finally {
            isReloading.set(false);
        }
    }

    /**
     * Uses "en" when no language is stored. Returns early if that language is already cached. If
     * the table has no row, the cache is left as it was. On any error an empty object is cached if
     * there was none, so lookups then return their keys and no automatic reload follows.
     */
    private void loadFromDb() {
        Cursor cursor = null;
        try {
            PreferenceStore preferenceStore = new PreferenceStore(App.getContext());
            String targetLang = preferenceStore.getValue("language");
            if (targetLang == null) targetLang = "en";

            synchronized (CACHE_LOCK) {
                if (targetLang.equals(cachedLanguageKey) && languageCache != null) {
                    return;
                }
            }

            cursor = App.getHelper().getReadableDatabase().rawQuery(
                    "SELECT value FROM language WHERE key = ? LIMIT 1",
                    new String[]{targetLang}
            );

            if (cursor.moveToFirst()) {
                String jsonContent = cursor.getString(0);
                JSONObject newTranslationObject = new JSONObject(jsonContent);

                synchronized (CACHE_LOCK) {
                    languageCache = newTranslationObject;
                    cachedLanguageKey = targetLang;
                }
                AppLogger.notice(TAG, "Language loaded successfully: " + targetLang);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "Load failed: " + e.getMessage());
            synchronized (CACHE_LOCK) {
                if (languageCache == null) languageCache = new JSONObject();
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Automatic reloads happen only while the cache is null; once any object, even an empty one,
     * is cached, only init() loads again.
     */
    private boolean shouldTriggerReload() {
        if (isReloading.get()) {return false;}
        return languageCache == null;
    }

    private void triggerAsyncReload() {
        if (isReloading.compareAndSet(false, true)) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(this::runAsyncReload);
            executor.shutdown();
        }
    }

    /**
     * Null keys give "", and keys missing from the cache come back unchanged. The first calls
     * usually return the key itself, because the load they start runs on another thread.
     */
    public String getTranslation(String key) {
        if (key == null) return "";

        if (shouldTriggerReload()) {
            triggerAsyncReload();
        }

        synchronized (CACHE_LOCK) {
            if (languageCache == null) return key;
            return languageCache.optString(key, key);
        }
    }

    /**
     * Starts a load unless one is already running; the load is skipped if the stored language is
     * already cached.
     */
    public void init() {
        AppLogger.notice(TAG, "Manual init triggered.");
        triggerAsyncReload();
    }

    /**
     * Call this if the user changes language in settings so the next load is not skipped.
     */
    public void notifyLanguageChanged() {
        // Clearing the key makes the next load run again, but getTranslation only reloads while
        // the cache is null, so init() must follow for the new language to be loaded.
        synchronized (CACHE_LOCK) {
            cachedLanguageKey = null;
        }
    }
}
