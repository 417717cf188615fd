package net.velnebex.sleep.mujitosleep.watchface;

import android.service.wallpaper.WallpaperService;

public class WatchFaceService extends BaseWatchFaceService {
    public final android.support.wearable.watchface.CanvasWatchFaceService.Engine b() {
        return a();
    }

    /**
     * Both b() and onCreateEngine go through a(), so every call builds a new WatchFaceEngine.
     */
    public final android.support.wearable.watchface.CanvasWatchFaceService.Engine a() {
        return new WatchFaceEngine(this);
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return a();
    }
}
