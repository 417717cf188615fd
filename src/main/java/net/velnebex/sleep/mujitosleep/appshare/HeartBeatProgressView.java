/*
 * Draws a mask image scaled to the padded width and centred, then fills it from the bottom in red
 * in proportion to progress over maxProgress. Two nested offscreen layers are used. The outer
 * layer holds the mask. The inner layer holds the fill rectangle and is multiplied onto the mask
 * when it is restored, so the red shows only where the mask has alpha and takes on the mask's
 * shading. Callers set progress or maxProgress and the next onDraw picks them up.
 */
package net.velnebex.sleep.mujitosleep.appshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HeartBeatProgressView extends View {

    /**
     * This is a float, but getProgress truncates it. It has no setter, so whoever assigns it must
     * request a redraw with invalidate(). The fill stays inside the content area only for values
     * from 0 to maxProgress; anything outside that range is cut off by the layer bounds.
     */
    public float progress = 1f;
    public int maxProgress = 100;
    /**
     * Decoded once per instance by every constructor and reused on each draw.
     */
    private Bitmap maskBitmap;

    public HeartBeatProgressView(Context context) {
        super(context);

        loadMask();
    }

    public HeartBeatProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadMask();
    }

    public HeartBeatProgressView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

        loadMask();
    }


    private void loadMask() {
        maskBitmap = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_create02_mask2);
    }

    public int getProgress() {
        // Drops the fraction, so 42.7 reads back as 42.
        return (int) progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        // The content area inside the padding; the mask, the fill and both layer bounds are all
        // measured from it.
        int usableWidth = getWidth() - (paddingLeft) - paddingRight;
        int usableHeight = getHeight() - (paddingTop) - paddingBottom;

        // This paint draws the mask bitmap; bitmap filtering smooths it when it is scaled.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        RectF boundingRect = new RectF();
        // Used as the bounds of both layers, so any drawing outside the content area is clipped
        // away.
        boundingRect.set(paddingLeft, paddingTop, paddingLeft + usableWidth, paddingTop + usableHeight);

        RectF progressRect = new RectF();


        float multiplier;

        // Keeps the multiplier at 0 even when maxProgress is 0, where 0 / 0 would give NaN.
        if (progress == 0) {
            multiplier = 0;
        } else {
            multiplier = progress / (float) maxProgress;
        }

        // Example: paddingTop 0, usableHeight 100, multiplier 0.5 gives 102 - 51 = 51, used
        // below as the rectangle's top edge, so the fill rises from the bottom as progress grows.
        float top = (paddingTop + usableHeight + 2) - multiplier * (usableHeight
                + 2);

        // At multiplier 1 the top is two pixels above the content area, so the fill covers it
        // fully. At multiplier 0 the top lies below the bottom edge, so the rectangle covers none
        // of the content area.
        progressRect.set(paddingLeft, top, paddingLeft + usableWidth, paddingTop + usableHeight);

        Paint layerPaint = new Paint();
        layerPaint.setAntiAlias(true);
        layerPaint.setFilterBitmap(true);
        // Outer layer: the mask and the multiplied fill are composed offscreen here, then drawn
        // onto the view on the final restore.
        canvas.saveLayer(boundingRect, layerPaint, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);

        // Scale the mask to the usable width and center it
        Matrix scaleMatrix = new Matrix();
        // Scale is chosen from width alone, so scaleWidth equals usableWidth and the horizontal
        // offset works out to 0. Example: a 200x300 mask in a 100x100 area scales by 0.5 to
        // 100x150, giving a vertical offset of -25, centred, both ends cut evenly.
        float scale = (float) usableWidth / (float) maskBitmap.getWidth();
        float scaleWidth = scale * maskBitmap.getWidth();
        float scaleHeight = scale * maskBitmap.getHeight();

        // The scale is applied before the translation, so the centring offset is in final screen
        // pixels and is not scaled again.
        scaleMatrix.postScale(scale, scale);

        scaleMatrix.postTranslate(paddingLeft + ((float) usableWidth - scaleWidth) / 2f, paddingTop + ((float) usableHeight - scaleHeight) / 2f);
        canvas.drawBitmap(maskBitmap, scaleMatrix, paint);

        // The progress fill is multiplied onto the mask
        Paint maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        // The xfermode of the paint given to saveLayer acts when that layer is restored, blending
        // the whole fill layer onto the mask at once rather than each shape as it is drawn.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));


        maskPaint.setAntiAlias(true);
        maskPaint.setFilterBitmap(true);
        canvas.saveLayer(boundingRect, maskPaint, Canvas.ALL_SAVE_FLAG);
        Paint rectangle = new Paint();

        rectangle.setAntiAlias(true);
        rectangle.setFilterBitmap(true);
        rectangle.setColor(Color.rgb(217, 79, 95));
        canvas.drawRect(progressRect, rectangle);
        // The first restore pops the inner fill layer, multiplying it onto the mask. The second
        // pops the outer layer onto the view. The two restores must match the two saveLayer calls
        // in number and order.
        canvas.restore();
        canvas.restore();
    }

    /**
     * Takes effect on the next draw; this method does not request one.
     */
    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }
}
