/*
 * Draws a circular gauge made of a dial image and an outer scale image scaled around the centre, a
 * dot at the left edge, a coloured arc whose sweep in degrees equals the stored value, and the
 * labels 0, 90, 180 and 270. Construction loads the bitmaps and paints and measures each label.
 * onMeasure forces a square size and works out the centre, radius and image rectangles that onDraw
 * uses, so a measure pass must run before drawing. Callers set the value with setLux and then
 * invalidate the view to redraw it.
 */
package com.qualevio.protractor.ui.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.qualevio.protractor.R;
import com.qualevio.protractor.util.UiUtil;

public class LuxmeterView extends View {

    private int width, height, centerX, centerY, circleRadius;
    private Paint imgPaint, arcPaint, textPaint, pointPaint;
    private Bitmap markBit, centerBit;
    private Rect markSrc, centerSrc;
    private int margin, viewSize, textMargin, width0, height0, width90, height90, width180, height180, width270, height270;
    private int lux;
    private LuxmeterCallback callback;
    private RectF markDest, centerDest;
    private Canvas mCanvas;

    public int getLux() {
        return lux;
    }

    /**
     * Only stores the value; the caller must invalidate the view for the arc to change.
     */
    public void setLux(int lux) {
        this.lux = lux;
    }


    public void setCallback(LuxmeterCallback callback) {
        this.callback = callback;
    }

    public LuxmeterView(Context context) {
        super(context);
        initData(context);
    }

    public LuxmeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public LuxmeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
    }

    public LuxmeterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initData(context);
    }

    /**
     * The text bounds of each label are measured once here so that onDraw can centre or
     * right-align the labels without measuring them again.
     */
    private void initData(Context context) {
        Rect bounds;
        //刻度离边界的宽度
        margin = UiUtil.dp2px(context, 50);
        textMargin = UiUtil.dp2px(context, 5);
        imgPaint = new Paint();
        //外圈刻度图
        markBit = BitmapFactory.decodeResource(getResources(), R.drawable.lux_mark);
        markSrc = new Rect(0, 0, markBit.getWidth(), markBit.getHeight());
        //这个是里面的指针图片
        centerBit = BitmapFactory.decodeResource(getResources(), R.drawable.lux_center);
        centerSrc = new Rect(0, 0, centerBit.getWidth(), centerBit.getHeight());
        //红色,外面的那一圈
        arcPaint = new Paint();
        arcPaint.setColor(getResources().getColor(R.color.color_ff396e));
        arcPaint.setStrokeWidth(3);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        //左边那个点
        pointPaint = new Paint();
        pointPaint.setColor(getResources().getColor(R.color.color_ff702e));
        pointPaint.setStrokeWidth(9);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStrokeJoin(Paint.Join.ROUND);

        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_5756b3));
        textPaint.setTextSize(UiUtil.sp2px(context, 13.0f));
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        bounds = new Rect();
        textPaint.getTextBounds("0", 0, 1, bounds);
        width0 = bounds.width();
        height0 = bounds.height();

        textPaint.getTextBounds("90", 0, 2, bounds);
        width90 = bounds.width();
        height90 = bounds.height();

        textPaint.getTextBounds("180", 0, 3, bounds);
        width180 = bounds.width();
        height180 = bounds.height();

        textPaint.getTextBounds("270", 0, 3, bounds);
        width270 = bounds.width();
        height270 = bounds.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The arc starts at 180 degrees, the left point where the dot sits, and sweeps clockwise
        // by lux degrees; for example, a value of 90 reaches the top where "90" is drawn, and 180
        // reaches the right-hand side.
        super.onDraw(canvas);
        //画指针部分
        canvas.drawBitmap(centerBit, centerSrc, centerDest, imgPaint);
        //画最左右刻度图片
        canvas.drawBitmap(markBit, markSrc, markDest, imgPaint);
        //画左侧起点
        canvas.drawPoint(centerX - circleRadius, centerY, pointPaint);
        //画当前数值的弧线
        canvas.drawArc(centerDest, 180, lux, false, arcPaint);
        //画刻度
        canvas.drawText("0", centerX - circleRadius - margin / 3 - width0, centerY + height0 / 2, textPaint);
        // Labels sit margin / 3 outside the circle. drawText takes a baseline, so half the label
        // height is added to centre "180" vertically, and "0" is shifted left by its own width so
        // that it ends before the circle.
        canvas.drawText("180", centerX + circleRadius + margin / 3, centerY + height180 / 2, textPaint);
        // "90" is centred horizontally, with its baseline margin / 3 above the top of the circle.
        canvas.drawText("90", centerX - width90 / 2, centerY - circleRadius - margin / 3, textPaint);
        // Adding the full label height puts the top of "270", not its baseline, margin / 3 below
        // the circle.
        canvas.drawText("270", centerX - width270 / 2, centerY + circleRadius + margin / 3 + height270, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is forced equal to the measured width, so the view is always square whatever
        // height the layout offered.
        width = getMeasuredWidth();
        height = width;
        centerX = width / 2;
        centerY = height / 2;
        // For example, a width of 900 px gives a centre of (450, 450) and a radius of 300, so the
        // dial fills 150 to 750 on each axis and the scale image extends margin beyond that.
        circleRadius = width / 3;
        viewSize = circleRadius * 2;
        centerDest = new RectF(centerX - circleRadius, centerY - circleRadius,
                centerX + circleRadius, centerY + circleRadius);
        markDest = new RectF(centerX - circleRadius - margin, centerY - circleRadius - margin,
                centerX + circleRadius + margin, centerY + circleRadius + margin);
        setMeasuredDimension(width, height);
    }

    public interface LuxmeterCallback {
        void refreshView(int lux);
    }


}
