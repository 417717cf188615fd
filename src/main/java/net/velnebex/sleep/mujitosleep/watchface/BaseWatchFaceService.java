package net.velnebex.sleep.mujitosleep.watchface;

import android.support.wearable.watchface.CanvasWatchFaceService;

/**
 * Base of the app's watch faces.
 */
public abstract class BaseWatchFaceService extends CanvasWatchFaceService {
}
