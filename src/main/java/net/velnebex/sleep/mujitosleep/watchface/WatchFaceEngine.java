/*
 * Draws the watch face from the current time and the last playback state stored in WatchFacePrefs.
 * A local broadcast of the music-status action and each minute's time tick both only call
 * invalidate, so onDraw rereads the preferences on every frame rather than keeping state here. The
 * receiver is registered in the constructor and unregistered in onDestroy, and these two calls
 * must stay paired.
 */
package net.velnebex.sleep.mujitosleep.watchface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.watchface.CanvasWatchFaceService;

import net.velnebex.sleep.mujitosleep.R;
import net.velnebex.sleep.mujitosleep.WearNotificationUtil;

/**
 * 時刻と、再生中はその音の背景と再生終了時刻を描画します。
 * 再生状態の受信（MujiDataListenerService）と毎分の時刻更新で再描画します。
 */
public class WatchFaceEngine extends CanvasWatchFaceService.Engine {

    private final Context context;
    private final WatchFacePrefs prefs;

    /**
     * The intent's contents are not read. The new state is picked up from WatchFacePrefs at the
     * next draw.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public WatchFaceEngine(BaseWatchFaceService service) {
        // Engine is an inner class of CanvasWatchFaceService, so its super constructor is bound to
        // the service instance this way.
        service.super();
        this.context = service;
        this.prefs = new WatchFacePrefs(service);
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver,
                new IntentFilter("net.velnebex.sleep.mujitosleep.watchface.ACTION_RECEIVE_MUSIC_STATUS"));
    }

    @Override
    public void onTimeTick() {
        super.onTimeTick();
        invalidate();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registration in the constructor.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onDraw(Canvas canvas, Rect bounds) {
        // Filling with black clears the previous frame before anything is drawn.
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        if (prefs.isPlaying()) {
            // The null source rect scales the whole bitmap to fill the bounds. The bitmap is
            // decoded again on every frame while playing.
            canvas.drawBitmap(BitmapFactory.decodeResource(context.getResources(),
                    WearNotificationUtil.playingBackgrounds[prefs.getSoundId()]), null, bounds, null);
            // Text sizes follow the face height. On a 320-pixel-high face, the end-time line is
            // about 26.7 px tall and sits 53.3 px below centre, and the clock is 64 px tall at the
            // centre.
            paint.setTextSize(bounds.height() / 12f);
            canvas.drawText(context.getString(R.string.notification_msg,
                    WearNotificationUtil.formatTime(prefs.getStopPlaybackTime())),
                    bounds.centerX(), bounds.centerY() + bounds.height() / 6f, paint);
        }
        // The clock is drawn last, so it lies on top of the background and the end-time line.
        paint.setTextSize(bounds.height() / 5f);
        canvas.drawText(WearNotificationUtil.formatTime(System.currentTimeMillis()),
                bounds.centerX(), bounds.centerY(), paint);
    }
}
