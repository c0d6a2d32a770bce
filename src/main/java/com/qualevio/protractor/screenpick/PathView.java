/*
 * Custom view that draws the loupe's magnified lens. setBitmap stores the latest screen crop with
 * the sampled point and asks for a redraw; onDraw clips to a circle, moves and scales the crop so
 * the sampled point lands in the middle, then draws a rim and a red cross on top. Size and
 * magnification are static, shared by every instance and read at measure and draw time.
 */
package com.qualevio.protractor.screenpick;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The floating loupe's lens: a circle of radius RADIUS showing the screen crop around the
 * sampled point, magnified by factor. LoupeScreenActivity sets both statics.
 */
public class PathView extends View {

    /**
     * Radius of the lens in px (80dp at start). GBData crops RADIUS px around the point and
     * the view is RADIUS * 7 / 3 wide, leaving a margin around the circle.
     */
    public static int RADIUS = (int) (80 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    /**
     * Magnification of the crop.
     */
    public static float factor = 2.0f;

    private Bitmap bitmap;
    private int cx;
    private int cy;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path circle = new Path();

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The rim and cross stroke is 3dp wide, 9px at density 3.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a crop of the screen. cx, cy is the sampled point on the screen; the crop starts
     * RADIUS / 2 before it, or at 0 where the screen's edge cut it off.
     */
    public void setBitmap(Bitmap bitmap, int cx, int cy) {
        this.bitmap = bitmap;
        this.cx = cx;
        this.cy = cy;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 3 RADIUS is 240 (80 * 3 + 0.5 truncated), so the view asks for 560px: a 480px
        // circle plus 40px on each side; resolveSize still lets the parent's spec shrink or fix
        // it.
        int size = RADIUS * 7 / 3;
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        circle.reset();
        circle.addCircle(centerX, centerY, RADIUS, Path.Direction.CW);

        canvas.save();
        // Everything up to restore is clipped to the circle; the white fill shows wherever the
        // crop does not cover the lens, such as beside a screen edge.
        canvas.clipPath(circle);
        canvas.drawColor(Color.WHITE);
        // A recycled bitmap is skipped because drawing one throws.
        if (bitmap != null && !bitmap.isRecycled()) {
            // The sampled point inside the crop goes to the centre of the lens.
            canvas.translate(centerX, centerY);
            canvas.scale(factor, factor);
            // The sampled point sits min(c, RADIUS / 2) into the crop, so this offset brings it to
            // the origin. With RADIUS 240, cx 500 puts it 120 in and cx 50 only 50 in; at factor 2
            // a RADIUS-wide crop just fills the 2 * RADIUS circle.
            canvas.drawBitmap(bitmap, -Math.min(cx, RADIUS / 2), -Math.min(cy, RADIUS / 2), paint);
        }
        // restore drops the clip, translation and scale, so the rim and cross are drawn
        // unmagnified in view coordinates.
        canvas.restore();

        // Rim and a cross marking the sampled point.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(centerX, centerY, RADIUS, paint);
        paint.setColor(Color.RED);
        // Each cross arm reaches RADIUS / 8 from the centre, 30px when RADIUS is 240.
        float arm = RADIUS / 8f;
        canvas.drawLine(centerX - arm, centerY, centerX + arm, centerY, paint);
        canvas.drawLine(centerX, centerY - arm, centerX, centerY + arm, paint);
    }
}
