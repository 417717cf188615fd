/*
 * Stand-in for the wearable support library's CanvasWatchFaceService (support:wearable, which no
 * registry here serves): a WallpaperService whose Engine, when invalidated, draws a frame through
 * onDraw(Canvas, Rect). The watch's system that shows the frame and ticks the minutes is not
 * here: a run calls onTimeTick for it and reads the last frame's canvas from getFrame().
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

public abstract class CanvasWatchFaceService extends WallpaperService {

    /** The watch's screen, in pixels. */
    private static final int SCREEN_SIZE = 320;

    public class Engine extends WallpaperService.Engine {

        private Canvas mFrame;

        /** Draws a new frame at once. */
        public void invalidate() {
            mFrame = new Canvas(Bitmap.createBitmap(SCREEN_SIZE, SCREEN_SIZE, Bitmap.Config.ARGB_8888));
            onDraw(mFrame, new Rect(0, 0, SCREEN_SIZE, SCREEN_SIZE));
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Called by the watch's system each minute. */
        public void onTimeTick() {
        }

        /** The canvas of the last frame drawn, or null before the first. */
        public Canvas getFrame() {
            return mFrame;
        }
    }
}
