/*
 * Draws a slim rounded track, a filled part from the bottom up to the thumb, and a round thumb.
 * All of these are inset by the thumb radius, so the thumb stays inside the view at 0 and at max.
 * Touch positions map linearly to progress between 0 and max. setProgress changes the value
 * without reporting it, while touches also report it through pvInterface.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.protractor.R;
import com.qualevio.protractor.minterface.PosValueInterface;
import com.qualevio.protractor.util.UiUtil;

/**
 * Vertical slider: 0 at the bottom, max at the top. Pressing or dragging moves the thumb to the
 * finger and tells PosValueInterface the new value.
 */
public class VerticalProgress extends View {
    /**
     * max is the divisor in thumbY and in the touch mapping, so it must stay above 0.
     */
    private int max = 100;
    private int progress = 0;
    private PosValueInterface pvInterface;
    private Paint trackPaint, fillPaint, thumbPaint;
    private float thumbRadius;
    /**
     * One RectF is reused for both bars, so onDraw allocates nothing.
     */
    private RectF track = new RectF();

    public VerticalProgress(Context context) {
        this(context, null);
    }

    public VerticalProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = UiUtil.dp2px(context, 8);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(0x88ffffff);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(getResources().getColor(R.color.color_33ebcf));
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(getResources().getColor(R.color.white));
    }

    public void setPvInterface(PosValueInterface pvInterface) {
        this.pvInterface = pvInterface;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Y of the thumb centre for the current progress.
     */
    private float thumbY() {
        // The usable travel is the height minus one radius at each end. A height of 216 with
        // radius 8 gives 200, and progress 25 of 100 puts the thumb centre at 216 - 8 - 50 = 158.
        float span = getHeight() - 2 * thumbRadius;
        return getHeight() - thumbRadius - span * progress / max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The track extends a third of the radius to each side of the centre, and using that as
        // the corner radius fully rounds its ends.
        float half = thumbRadius / 3;
        track.set(cx - half, thumbRadius, cx + half, getHeight() - thumbRadius);
        canvas.drawRoundRect(track, half, half, trackPaint);
        float y = thumbY();
        // The fill starts at the thumb and runs down to the 0 end.
        track.set(cx - half, y, cx + half, getHeight() - thumbRadius);
        canvas.drawRoundRect(track, half, half, fillPaint);
        canvas.drawCircle(cx, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float span = getHeight() - 2 * thumbRadius;
                // The inverse of thumbY: y 108 in a 216-high view with radius 8 gives (208 - 108)
                // / 200 = 0.5, so progress 50 of 100. Touches beyond either end clamp to max or 0.
                float rate = (getHeight() - thumbRadius - event.getY()) / span;
                progress = Math.round(Math.max(0, Math.min(1, rate)) * max);
                invalidate();
                if (pvInterface != null) {
                    // The value is reported on every down and move, even when it did not change.
                    pvInterface.setValue(progress);
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the move events coming after the down.
        return true;
    }
}
