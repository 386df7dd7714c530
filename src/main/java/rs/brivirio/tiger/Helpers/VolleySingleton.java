/*
 * The single instance is created on the first getInstance call, under the class lock.
 * addToRequestQueue hands each request straight to Utils.requestQueue, which must already exist.
 */
package rs.brivirio.tiger.Helpers;

import android.content.Context;

import com.android.volley.Request;

import rs.brivirio.tiger.Common.Utils;

/**
 * Access to the app's one general Volley request queue, Utils.requestQueue.
 */
public class VolleySingleton {
    private static VolleySingleton instance;

    private VolleySingleton() {
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton();
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        Utils.requestQueue.add(request);
    }
}
