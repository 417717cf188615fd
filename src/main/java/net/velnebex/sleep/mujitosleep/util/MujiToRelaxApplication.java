/*
 * Creates one VolleyQueueManager per process when the application starts, and
 * VolleyQueueManager.getInstance later fetches it through the application context.
 */
package net.velnebex.sleep.mujitosleep.util;

import android.app.Application;

public class MujiToRelaxApplication extends Application {

    private VolleyQueueManager queuManager;

    public VolleyQueueManager getVolleyQueueManager() {
        return queuManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        queuManager = new VolleyQueueManager(getApplicationContext());
    }
}
