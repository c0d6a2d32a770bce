/*
 * Draws a tilt indicator: a white outline circle and, once either tilt axis is non-zero, a filled
 * half-disc, a light oval and the measured angle as red text, all turned by an angle derived from
 * the two tilts. setYZValue stores the tilts and derives rotateAngle and value from them, but does
 * not invalidate, so callers must request a redraw themselves. onDraw turns the whole canvas -90°
 * about the centre and then draws through the shared mCanvas field. onMeasure fixes the square
 * size, centre and radius that every drawing step relies on.
 */
package com.qualevio.protractor.ui.gradienter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualevio.protractor.R;
import com.qualevio.protractor.util.MathUtil;
import com.qualevio.protractor.util.UiUtil;

public class SmallGradienterView extends View {

    /**
     * Tilts are kept truncated to whole numbers; when both are 0 only the outline circle is drawn.
     */
    private int zVal = 0;
    private int yVal = 0;

    private Paint whitePaint, ovalPaint, mCenterPaint, ovalBorderPaint, halfDiscPaint;
    RectF rectf = new RectF();
    RectF arcRectf = new RectF();

    private int width;
    float rotateAngle;//旋转的角度  ,气泡，灰波浪
    /**
     * Set at the start of each onDraw, so drawCircle and drawCenterText are only valid while a
     * draw pass is running.
     */
    private Canvas mCanvas;
    int value; //测量的角度
    private int levelCircleRadius;
    int x0, y0;//中心坐标
    private Rect mCenterTextRect;


    public SmallGradienterView(Context context) {
        this(context, null);
    }

    public SmallGradienterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public SmallGradienterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        whitePaint = new Paint();
        whitePaint.setStyle(Paint.Style.STROKE);
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(2.0f);
        whitePaint.setColor(context.getResources().getColor(R.color.white));

        halfDiscPaint = new Paint();
        halfDiscPaint.setStyle(Paint.Style.FILL);
        halfDiscPaint.setAntiAlias(true);
        halfDiscPaint.setColor(0xff018dca);

        ovalPaint = new Paint();
        ovalPaint.setStyle(Paint.Style.FILL);
        ovalPaint.setAntiAlias(true);
        ovalPaint.setColor(0xff80cbf6);

        ovalBorderPaint = new Paint();
        ovalBorderPaint.setStyle(Paint.Style.STROKE);
        ovalBorderPaint.setAntiAlias(true);
        ovalBorderPaint.setStrokeWidth(2.0f);
        ovalBorderPaint.setColor(context.getResources().getColor(R.color.deepGray));

        mCenterTextRect = new Rect();
        mCenterPaint = new Paint();
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setTextSize(UiUtil.sp2px(context, 19));
        mCenterPaint.setColor(0xffc10000);
    }

    /**
     * The int casts truncate toward zero, so 0.9 becomes 0. rotateAngle is computed from the
     * truncated values, while value uses the raw floats.
     */
    public void setYZValue(float y, float z) {
        yVal = (int) y;
        zVal = (int) z;
        rotateAngle = MathUtil.rotate(yVal, zVal);
        value = (int) MathUtil.distance(y, z);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        mCanvas.save();

        mCanvas.rotate(-90f, x0, y0);//恢复正常角度正面朝上
        drawCircle();
        mCanvas.restore();
    }

    private void drawCircle() {
        mCanvas.save();
        mCanvas.drawCircle(x0, y0, levelCircleRadius, whitePaint);

        if (!(zVal == 0 && yVal == 0)) {
            //2点距离圆心的位置
            float newX = 0f, newY = 0f, disValY = 0f;

            // zVal / Math.abs(zVal) is integer division and gives ±1, so the point sits on the
            // side of the tilt's sign and moves toward the centre as the tilt grows. With radius
            // 100 and z = 45: x0 + 100 * 1 * (1 - 45/180) = x0 + 75.
            if (zVal != 0)
                newX = x0 + levelCircleRadius * (zVal / Math.abs(zVal)) * (1 - Math.abs(zVal * 1f) / 180);
            else
                newX = x0 - levelCircleRadius;

            if (yVal != 0)
                newY = y0 + levelCircleRadius * (yVal / Math.abs(yVal)) * (1 - Math.abs(yVal * 1f) / 180);
            else
                newY = y0 - levelCircleRadius;

            // 椭圆的短半径取偏移较大的轴上点到圆心的距离，长半径为圆的半径
            disValY = Math.abs(zVal) > Math.abs(yVal) ? x0 - newX : y0 - newY;

            // The oval spans the full circle width, inset 2 px on each side, and its half-height
            // is the offset on the axis with the larger tilt. With z = 45, y = 10 and radius 100,
            // disValY = x0 - (x0 + 75) = -75, so the half-height is 75.
            rectf.set(x0 - levelCircleRadius + 2, y0 - Math.abs(disValY),
                    x0 + levelCircleRadius - 2, y0 + Math.abs(disValY));

            // Rotating before drawing makes the half-disc, the oval and the angle text all follow
            // rotateAngle. The restore at the end of drawCircle undoes this rotation.
            mCanvas.rotate(rotateAngle, x0, y0);//旋转画布话半圆

            arcRectf.set(x0 - levelCircleRadius + 2, y0 - levelCircleRadius + 2,
                    x0 + levelCircleRadius - 2, y0 + levelCircleRadius - 2);
            // A sweep from 0 to 180 runs clockwise from the positive x axis, so this fills the
            // half below the horizontal diameter of the rotated frame. useCenter true closes it
            // into a filled half-disc.
            mCanvas.drawArc(arcRectf, 0, 180, true, halfDiscPaint);
            mCanvas.drawOval(rectf, ovalPaint);
            mCanvas.drawOval(rectf, ovalBorderPaint);

            drawCenterText(value);
        }

        mCanvas.restore();
    }

    /**
     * @description: 画中心文字，角度值
     * @params: [angle] 角度值
     */
    private void drawCenterText(int angle) {
        String text = angle + "°";
        mCenterPaint.getTextBounds(text, 0, text.length(), mCenterTextRect);
        int width = mCenterTextRect.width();
        // Starts the text half its measured width left of the centre. The baseline is y0, so the
        // text sits just above the centre point.
        mCanvas.drawText(text, x0 - width / 2, y0, mCenterPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        // Forces a square of the smaller side. For 300 × 400 this gives width 300, centre (150,
        // 150) and radius 145, which leaves 5 px for the stroke.
        width = Math.min(wSize, hSize);
        levelCircleRadius = width / 2 - 5;
        x0 = width / 2;
        y0 = width / 2;
        setMeasuredDimension(width, width);
    }

}
