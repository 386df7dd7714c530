/*
 * Replaces the locally stored language list with one fetched from a remote endpoint, then tells
 * the app's own receivers that languages changed. run posts to the main looper, and that post
 * calls fetchAndSave, which starts a low-priority thread that only queues a Volley GET through
 * fetchLanguage. The parsed Language list goes to a fetch listener, which clears the Language
 * table and inserts the new rows in one transaction. That listener then reports success or error
 * to the update listener, which broadcasts on success and only logs failures.
 */
package rs.brivirio.tiger.Common.LanguageUpdate;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;

import rs.brivirio.tiger.App;
import rs.brivirio.tiger.Common.Utils;
import rs.brivirio.tiger.Helpers.DatabaseHelper;
import rs.brivirio.tiger.Models.JSON.LanguageJSON;
import rs.brivirio.tiger.Models.Language;

import unnamed.AppLogger;
import unnamed.NetworkResponseException;
import unnamed.ResourceIds;

@SuppressWarnings("unchecked")
public class LanguageUpdateTask implements Runnable {
    private final static String TAG = "LanguageUpdateTask";
    /**
     * The save step calls getHelper on this service when the response arrives, which is after run
     * has returned.
     */
    private OrmLiteBaseService<DatabaseHelper> mContext;
    /**
     * Bound to the main looper, so the work posted by run starts on the main thread whichever
     * thread calls run.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LanguageUpdateTask(OrmLiteBaseService<DatabaseHelper> context) {
        this.mContext = context;
    }


    public interface ILanguageUpdateListener {
        void updateError(Exception e);

        void updateSuccess();
    }


    public interface ILanguageUpdateFetchResultListener {

        void error(Exception e);

        void success(List<Language> languages);

    }

    /**
     * The fetch listener built here turns a parsed list into a table replacement, and sends parse,
     * network and SQL failures alike to listener.updateError.
     */
    private void fetchAndSave(final ILanguageUpdateListener listener) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ILanguageUpdateFetchResultListener fetchListener = new ILanguageUpdateFetchResultListener() {
                    @Override
                    public void error(Exception e) {
                        listener.updateError(e);
                    }

                    @Override
                    public void success(final List<Language> languages) {
                        try {
                            ConnectionSource csConnection = mContext.getHelper().getConnectionSource();
                            // Clearing and inserting share one transaction, so an SQLException
                            // from any insert rolls back the clear too and the previous languages
                            // stay; the exception then reaches the catch below.
                            TransactionManager.callInTransaction(csConnection,
                                    new Callable<Void>() {
                                        @Override
                                        public Void call() throws java.sql.SQLException {

                                            // An empty fetched list still clears the table and is
                                            // reported as success, leaving no languages stored.
                                            mContext.getHelper().clearTable(Language.class);
                                            AppLogger.info(TAG, "Languages table cleared");

                                            String list = "";
                                            for (Language lng : languages) {
                                                mContext.getHelper().getDaoObject(Language.class).create(lng);
                                                // Builds a string of keys only for logging; for keys
                                                // en and sr it ends as " : en : sr".
                                                list = new StringBuilder(list).append(" : ").append(lng.getKey()).toString();
                                            }

                                            AppLogger.info(TAG, "Languages [%s] :  [%s] inserted", languages.size(), list);

                                            // Called inside the transaction callable, so the
                                            // success broadcast is sent before callInTransaction
                                            // returns.
                                            listener.updateSuccess();

                                            return null;
                                        }
                                    }
                            );
                        } catch (SQLException e) {
                            listener.updateError(e);
                        }
                    }
                };

                fetchLanguage(fetchListener);
            }

        });
        // The thread only builds the listener and enqueues the request, so the callbacks and the
        // transaction run on whichever thread the request queue delivers results to.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setName("LANGUAGE_FETCH_THREAD");
        thread.start();

    }

    private void fetchLanguage(final ILanguageUpdateFetchResultListener languageUpdateListener) {
        Request<JSONArray> request = new JsonArrayRequest(
                Request.Method.GET,
                App.getStringFromValues(ResourceIds.LANGUAGE_UPDATE_URL),
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        AppLogger.info(TAG, "API response: %s", response.toString());
                        try {
                            LanguageJSON ljs = new LanguageJSON();
                            // A JSONException or ParseException from parsing goes to error, so
                            // nothing is cleared or saved when the payload is malformed.
                            List<Language> loadedLanguages = ljs.fromJson(response);
                            AppLogger.info(TAG, "Languages fetched: %d", loadedLanguages.size());
                            languageUpdateListener.success(loadedLanguages);
                        } catch (JSONException | ParseException e) {
                            languageUpdateListener.error(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley failures are wrapped so the update listener receives them as an
                        // Exception.
                        languageUpdateListener.error(new NetworkResponseException(error));
                    }
                });
        // Tagging with this task lets the shared queue cancel the pending request by tag; caching
        // is off so each run asks the server again.
        request.setTag(this);
        request.setShouldCache(false);
        Utils.requestQueue.add(request);
    }

    private void sendLanguageUpdatedBroadcast() {
        Intent intent = new Intent("ACTION_WEBVIEW_LANGUAGES_UPDATED");
        // Limiting the intent to this app's package keeps the broadcast from reaching receivers in
        // other apps.
        intent.setPackage(App.getContext().getPackageName());
        App.getContext().sendBroadcast(intent);
        AppLogger.info(TAG, "Broadcast sent [%s]", intent.getAction());
    }

    @Override
    public void run() {
        AppLogger.info(TAG, "Running Language update task");


        this.mHandler.post(new Runnable() {
            @Override
            public void run() {

                fetchAndSave(new ILanguageUpdateListener() {
                    @Override
                    public void updateError(Exception e) {
                        AppLogger.error(TAG, "Language update error: %s", e.getMessage());
                    }

                    @Override
                    public void updateSuccess() {
                        AppLogger.info(TAG, "Languages updated");
                        sendLanguageUpdatedBroadcast();
                    }
                });
            }
        });
    }
}
