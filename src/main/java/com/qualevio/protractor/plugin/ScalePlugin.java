/*
 * Turns two-finger gestures into zooming and panning of a Matrix shared with the drawing view,
 * then asks that view to redraw. POINTER_DOWN sets drawView.isRateMode and records both fingers,
 * their spacing and their midpoint. Each MOVE compares the new finger positions with the last
 * recorded ones, derives a per-step scale factor and pan offset, applies both to the matrix, and
 * stores the new positions as the baseline. MOVE reads pointer index 1, so it relies on a second
 * pointer being down.
 */
package com.qualevio.protractor.plugin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.qualevio.protractor.util.MathUtil;
import com.qualevio.protractor.view.BaseDrawView;

public class ScalePlugin {

    private BaseDrawView drawView;
    private Matrix matrix;

    public ScalePlugin(BaseDrawView drawView, Matrix switchMatrix) {
        this.drawView = drawView;
        this.matrix = switchMatrix;
    }

    public float x0;
    public float y0;
    public float x1;
    public float y1;
    /**
     * Finger spacing at the previous step; dividing the new spacing by it gives the incremental
     * scale.
     */
    float oldDist = 1f;
    PointF mid = new PointF();
    /**
     * Per-step factor, not a cumulative zoom. A value of 1 leaves the matrix size unchanged.
     */
    public float scale = 1;
    float tranX = 0;
    float tranY = 0;
    /**
     * Net count of rightward or downward midpoint moves minus the other moves; these counters are
     * only written in this class.
     */
    int xTranCount = 0;
    int yTranCount = 0;

    public void scaleMode(MotionEvent event) {
        int motionEventAction = event.getAction();

        switch (motionEventAction & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                drawView.isRateMode = true;

                x0 = event.getX(0);
                y0 = event.getY(0);
                x1 = event.getX(1);
                y1 = event.getY(1);
                oldDist = MathUtil.spacing(event);
                MathUtil.midPoint(mid, event);
                break;
            case MotionEvent.ACTION_MOVE:
                float tx0 = event.getX(0);
                float ty0 = event.getY(0);
                float tx1 = event.getX(1);
                float ty1 = event.getY(1);
                //移动距离太小不变
                float curDistance = MathUtil.distance(tx0, ty0, tx1, ty1);
                float lastDistance = MathUtil.distance(x0, y0, x1, y1);
                // Changes of 4 px or less in finger distance are ignored and keep scale at 1.
                // Example: if spacing was 200 and is now 220, scale becomes 1.1 and 220 is kept
                // for the next step.
                if (Math.abs(curDistance - lastDistance) > 4f) {
                    float newDist = MathUtil.spacing(event);
                    scale = newDist / oldDist;
                    oldDist = newDist;
                } else {
                    scale = 1;
                }

                // Pans only when both fingers moved the same way on this axis, which makes the
                // product of their deltas positive. Example: deltas +5 and +3 give 15, so tranX is
                // the midpoint shift. Opposite motion is a pinch and gives no pan.
                if ((tx0 - x0) * (tx1 - x1) > 0) {
                    float newX = ((tx0 + tx1) / 2);
                    // Both branches compute tranX the same way; only the counter differs, and an
                    // unchanged midpoint counts as a decrement.
                    if (newX > mid.x) {
                        tranX = newX - mid.x;
                        xTranCount++;
                    } else {
                        tranX = newX - mid.x;
                        xTranCount--;
                    }
                    // The midpoint follows the fingers so that postScale pivots around their
                    // current center.
                    mid.x = newX;

                } else {
                    tranX = 0;
                }

                if ((ty0 - y0) * (ty1 - y1) > 0) {
                    float newY = ((ty0 + ty1) / 2);
                    if (newY > mid.y) {
                        tranY = newY - mid.y;
                        yTranCount++;
                    } else {
                        tranY = newY - mid.y;
                        yTranCount--;
                    }
                    mid.y = newY;

                } else {
                    tranY = 0;
                }

                // The current positions become the baseline for the next MOVE's comparisons.
                x0 = tx0;
                x1 = tx1;
                y0 = ty0;
                y1 = ty1;
                // mapRadius(1) measures the matrix's current scale. Shrinking is skipped at 0.1 or
                // below and growing at 800 or above. The translation below is applied either way.
                if (!(matrix.mapRadius(1) <= 0.1 && scale < 1)) {
                    if (!(matrix.mapRadius(1) >= 800 && scale > 1)) {
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }

                }
                matrix.postTranslate(tranX, tranY);
                drawView.invalidate();
                break;
        }
    }
}
