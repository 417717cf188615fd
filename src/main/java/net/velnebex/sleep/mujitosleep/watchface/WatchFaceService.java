/*
 * Watch face service whose every engine is a new WatchFaceEngine built with this service.
 */
package net.velnebex.sleep.mujitosleep.watchface;

import android.service.wallpaper.WallpaperService;

public class WatchFaceService extends BaseWatchFaceService {
    /**
     * Every call builds a new WatchFaceEngine.
     */
    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WatchFaceEngine(this);
    }
}
