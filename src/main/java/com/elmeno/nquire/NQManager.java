/*
 * Wraps an object of the class com.android.nq1000.NQManager, reached only by reflection, behind a
 * process-wide singleton. The first get call builds the wrapper and fetches that object through
 * its get(Context) method. Every getter and setter then forwards by method name through Reflector
 * to the shared object, so get must run before any other method.
 */
package com.elmeno.nquire;

import android.content.Context;

public class NQManager {
    private static final String TAG = "NQManager";
    private Context mContext;
    private static NQManager me;
    private static Object nqManager;

    private NQManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an activity alive.
        mContext = context.getApplicationContext();
    }

    public synchronized static NQManager get(Context context) {
        if (me == null) {
            me = new NQManager(context);
            // Runs only once, under the class lock; later calls ignore their context argument and
            // return the same instance.
            nqManager = Reflector.on("com.android.nq1000.NQManager").method("get", Context.class).call(context.getApplicationContext());
        }
        return me;
    }

    public String getInputA() {
        return Reflector.on(nqManager).method("getInputA").call();
    }

    public String getInputB() {
        return Reflector.on(nqManager).method("getInputB").call();
    }

    public String getOutputA() {
        return Reflector.on(nqManager).method("getOutputA").call();
    }

    public String getOutputB() {
        return Reflector.on(nqManager).method("getOutputB").call();
    }

    public boolean setInputA(boolean enable) {
        return Reflector.on(nqManager).method("setInputA", boolean.class).call(enable);
    }

    public boolean setInputB(boolean enable) {
        return Reflector.on(nqManager).method("setInputB", boolean.class).call(enable);
    }

    public boolean setOutputA(boolean enable) {
        return Reflector.on(nqManager).method("setOutputA", boolean.class).call(enable);
    }

    public boolean setOutputB(boolean enable) {
        return Reflector.on(nqManager).method("setOutputB", boolean.class).call(enable);
    }
}
