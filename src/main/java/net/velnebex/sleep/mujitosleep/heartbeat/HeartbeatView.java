package net.velnebex.sleep.mujitosleep.heartbeat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 鼓動の状態を表示するViewです。
 * 拍の間は赤、それ以外は緑の円を描きます。
 */
public class HeartbeatView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Written from the calc thread, read when drawing on the main thread.
     */
    private volatile boolean onBeat = false;

    public HeartbeatView(Context context) {
        super(context);
    }

    public HeartbeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called from any thread; postInvalidate redraws on the main thread.
     */
    public void updateBeat(boolean onBeat) {
        this.onBeat = onBeat;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(onBeat ? Color.RED : Color.GREEN);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
