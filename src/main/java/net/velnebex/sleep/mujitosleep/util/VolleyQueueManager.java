/*
 * Holds a Volley RequestQueue that is built from the application context. The instance belongs to
 * MujiToRelaxApplication, and getInstance only returns it, so it is null if called before the
 * application's onCreate.
 */
package net.velnebex.sleep.mujitosleep.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Volley manager class
 */
public class VolleyQueueManager {

    private static Context mCtx;

    private RequestQueue mRequestQueue;

    /**
     * Package-private, so only code in this package, such as the application class, can create it.
     */
    VolleyQueueManager(Context context) {
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    public static synchronized VolleyQueueManager getInstance(Context context) {

        return ((MujiToRelaxApplication)context.getApplicationContext()).getVolleyQueueManager();
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Built on first use, after which every call returns the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }
}
