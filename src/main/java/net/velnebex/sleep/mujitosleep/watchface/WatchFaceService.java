package net.velnebex.sleep.mujitosleep.watchface;

import android.service.wallpaper.WallpaperService;

public class WatchFaceService extends BaseWatchFaceService {
    @Override
    public final android.support.wearable.watchface.i b() {
        return a();
    }

    /**
     * Both b() and onCreateEngine go through a(), so every call builds a new WatchFaceEngine.
     */
    @Override
    public final android.support.wearable.watchface.b a() {
        return new WatchFaceEngine(this);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return a();
    }
}
