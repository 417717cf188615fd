package net.velnebex.sleep.mujitosleep.util;

import android.content.Context;

import com.a.a.a.k;
import com.a.a.m;
import com.a.a.o;

/**
 * Volley manager class
 */
public class VolleyQueueManager {

    private static Context mCtx;

    private o mRequestQueue;

    /**
     * Package-private so instances come only from MujiToRelaxApplication.onCreate.
     */
    VolleyQueueManager(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Needs the application object to be MujiToRelaxApplication. Any other application class makes
     * the cast throw.
     */
    public static synchronized VolleyQueueManager getInstance(Context context) {

        return ((MujiToRelaxApplication)context.getApplicationContext()).getVolleyQueueManager();
    }

    public <T> void addToRequestQueue(m<T> request) {
        getRequestQueue().a(request);
    }

    public o getRequestQueue() {
        // Created lazily, so the constructor and later callers share one instance.
        if (mRequestQueue == null) {
            mRequestQueue = k.a(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }
}
