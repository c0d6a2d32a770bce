/*
 * Draws a protractor image with two lines from a shared pivot near the bottom of the image and
 * reports the angle between them to a ProtractorCallback. onMeasure sizes the image and places the
 * pivot, and until the first touch it resets both lines to point right so they overlap. A drag
 * that starts on the arrow handle turns the fixed reference line through computeDegree0; any other
 * drag turns the measuring line through computeDegree. Both keep their line in the half-plane
 * above the pivot and then call computeIncludeAngle. That method reads the end points both of them
 * store and fires the callback.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.protractor.R;
import com.qualevio.protractor.fragment.MarketFragment;
import com.qualevio.protractor.minterface.ProtractorCallback;
import com.qualevio.protractor.util.MathUtil;
import com.qualevio.protractor.util.NavigationBarUtil;
import com.qualevio.protractor.util.UiUtil;

/**
 * 量角器
 *
 * Protractor with a fixed gray reference line and a measuring line that both pivot at a point
 * near the bottom of the image. Each line stays in the half-plane above the pivot, and the
 * angle between them goes to the callback.
 */
public class ProtractorView extends View {

    private Paint mPaint, imgPaint, paint0;
    private Bitmap mBitmap, rotateLine;
    private Rect src, dest;
    private float circleRadius;
    private float paintSize;//画笔粗细
    private float bottomMargin; //量角器离底部的距离dp
    private int width, height; //实际显示的view宽高
    private int bitStartX, bitDrawWidth; //绘制图像的起始数据

    private Context context;
    private int lineStartX, lineStartY;
    private float touchX, touchY;
    float touchX0, touchY0;
    private float degree = 0;
    private ProtractorCallback callback;
    private boolean haveTouch = false;
    RectF rotateLineDest = new RectF(); //测角度表示箭头的位置
    /**
     * Half the 30dp arrow size; the handle's hit and draw square reaches this far on each side of
     * its centre.
     */
    private int halfIcon ;
    /**
     * 0 while a drag moves the reference line, 1 while it moves the measuring line; it is chosen
     * at ACTION_DOWN and kept for the whole gesture.
     */
    private int currMode = 1;

    public ProtractorView(Context context) {
        super(context);
        common(context);
    }

    public ProtractorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public ProtractorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    /**
     * Sizes are converted from dp/sp once here. The background is the LOUPE_MARKET entry at the
     * position MarketFragment reports as selected when the view is built.
     */
    private void common(Context context) {
        this.context = context;
        halfIcon = UiUtil.dp2px(context, 30)/2;
        bottomMargin = UiUtil.dp2px(context, 12);
        paintSize = UiUtil.sp2px(context, 1);
        circleRadius = 2 * paintSize;
        imgPaint = initPaint();

        //中心和鼠标触点画笔
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.color_33ebcf));
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(paintSize);

        //绘制固定方向线
        paint0 = new Paint();
        paint0.setColor(getResources().getColor(R.color.my_gray));
        paint0.setDither(true);
        paint0.setAntiAlias(true);
        paint0.setStrokeJoin(Paint.Join.ROUND);
        paint0.setStrokeCap(Paint.Cap.ROUND);
        paint0.setStrokeWidth(paintSize);

        //设置量角器背景
        setBitmap(BitmapFactory.decodeResource(getResources(),
                MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]));
        //测角度表示的箭头
        rotateLine = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_gray);
        // Covers the whole arrow bitmap so it is scaled into rotateLineDest when drawn.
        iconSrc = new Rect(0, 0, rotateLine.getWidth(), rotateLine.getHeight());
    }

    private Paint initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    /**
     * Only src is reset here; dest, the on-screen rectangle, is computed in onMeasure from the
     * bitmap's proportions.
     */
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        src = new Rect(0, 0, this.mBitmap.getWidth(), this.mBitmap.getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (UiUtil.isBitmapNotNull(mBitmap)) {
            canvas.drawBitmap(mBitmap, src, dest, imgPaint);
        }

        //中心点
        canvas.drawCircle(lineStartX, lineStartY, circleRadius, mPaint);
        //绘制测量的度数
        canvas.drawLine(lineStartX, lineStartY, touchX, touchY, mPaint);
        //绘制固定方向
        canvas.drawLine(lineStartX, lineStartY, lineX0, lineY0, paint0);
        //绘制表示箭头
        canvas.drawBitmap(rotateLine, iconSrc, rotateLineDest, imgPaint);
    }

    Rect iconSrc;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                haveTouch = true;
                // The hit test uses rotateLineDest as last set by computeDegree0 or onMeasure.
                if(rotateLineDest.contains(event.getX(), event.getY())){
                    currMode = 0;
                    computeDegree0(event.getX(), event.getY());
                }else{
                    currMode = 1;
                    computeDegree(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (currMode == 0) {
                    computeDegree0(event.getX(), event.getY());
                } else {
                    computeDegree(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Consuming every event is what makes the later ACTION_MOVE events of the gesture reach
        // this view.
        return true;
    }

    float lineX, lineY, lineX0, lineY0;
    double includeAngle;

    private void computeDegree(float x, float y) {
        //限制角度范围
        float tempY = y;
        // Screen y grows downward, so a touch below the pivot is lifted to the pivot's height,
        // keeping the line above the pivot.
        if (tempY > lineStartY) {
            tempY = lineStartY;
        }
        touchX = x;
        touchY = tempY;

        float deltaX = touchX - lineStartX;
        // Since touchY is never below the pivot, atan2 lies in [-π, 0], or is +π for a touch level
        // with the pivot on its left. Negating the absolute value maps all of these into [-π, 0].
        // Example: a touch straight above gives deltaX 0, atan2 -π/2, degree -90.
        double rad = -Math.abs(Math.atan2(touchY - lineStartY, deltaX));

        degree = (float) Math.toDegrees(rad);

        // The endpoint used for the angle lies half the image width from the pivot whatever the
        // touch distance, so both lines have equal length for computeIncludeAngle.
        lineX = (float) (lineStartX + (bitDrawWidth / 2) * Math.cos(rad));
        lineY = (float) (lineStartY + (bitDrawWidth / 2) * Math.sin(rad));

        // computeIncludeAngle also reads lineX0/lineY0, so it uses the reference line's last
        // stored end.
        computeIncludeAngle();
        invalidate();
    }

    float tempRotateX,tempRotateY; //旋转方向表示点

    private void computeDegree0(float x, float y) {
        //限制角度范围
        float tempY = y;
        if (tempY > lineStartY) {
            tempY = lineStartY;
        }
        touchX0 = x;
        touchY0 = tempY;

        float deltaX = touchX0 - lineStartX;
        double rad = -Math.abs(Math.atan2(touchY0 - lineStartY, deltaX));
        lineX0 = (float) (lineStartX + (bitDrawWidth / 2) * Math.cos(rad));
        lineY0 = (float) (lineStartY + (bitDrawWidth / 2) * Math.sin(rad));

        //箭头位置
        tempRotateX = (float) (lineStartX + (bitDrawWidth / 4) * Math.cos(rad));
        tempRotateY = (float) (lineStartY + (bitDrawWidth / 4) * Math.sin(rad));
        rotateLineDest.set(tempRotateX-halfIcon, tempRotateY - halfIcon, tempRotateX+halfIcon, tempRotateY + halfIcon);

        computeIncludeAngle();
        invalidate();
    }

    private void computeIncludeAngle() {
        // Both lines have length bitDrawWidth/2, so pivot-to-midpoint over line length is the
        // cosine of half the angle. Example: lines at 0° and -90° of length L give a midpoint L/√2
        // away, ratio 0.707, acos 45°, angle 90°.
        float midX = (lineX + lineX0) / 2;
        float midY = (lineY + lineY0) / 2;
        // Opposite lines put the midpoint on the pivot, and 180 is set directly.
        if (midX == lineStartX && midY == lineStartY) {
            includeAngle = 180;
        } else {
            double cos = MathUtil.distance(midX, midY, lineStartX, lineStartY) / MathUtil.distance(lineX, lineY, lineStartX, lineStartY);
            includeAngle = Math.toDegrees(Math.acos(cos)) * 2;
        }

        if (callback != null) {
            // The callback gets the angle both in degrees and in radians.
            callback.result((float) Math.abs(includeAngle), Math.abs(Math.toRadians(includeAngle)));
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The navigation bar height is taken off the measured width.
        width = getMeasuredWidth() - NavigationBarUtil.getNavigationBarHeight(context);
        height = getMeasuredHeight();


        if (mBitmap != null) {
            // Landscape: the image fills the view height and starts at x = 0. For example, height
            // 500 and a 600x300 bitmap give bitDrawWidth 1000. Portrait: it fills the width and is
            // centred vertically.
            if (width > height) {//横屏
                bitDrawWidth = height * mBitmap.getWidth() / mBitmap.getHeight();
                bitStartX = 0;
                dest = new Rect(bitStartX, 0, bitDrawWidth, height);
            } else {//竖屏
                bitDrawWidth = width;
                int bitDrawHeight = width * mBitmap.getHeight() / mBitmap.getWidth();
                int startY = (height - bitDrawHeight) / 2;//垂直居中
                dest = new Rect(0, startY, width, startY + bitDrawHeight);
            }
        }

        // The pivot is at the drawn image's horizontal centre and bottomMargin above the view's
        // bottom. bitStartX is 0 in both branches.
        lineStartX = bitStartX + bitDrawWidth / 2;
        lineStartY = (int) (height - bottomMargin);

        // After the first touch, remeasuring moves the pivot but keeps the user's line directions.
        if (!haveTouch) {
            tempRotateX = lineStartX + bitDrawWidth / 4;
            tempRotateY = lineStartY;
            rotateLineDest.set(tempRotateX-halfIcon, tempRotateY - halfIcon, tempRotateX+halfIcon, tempRotateY + halfIcon);

            touchX0 = lineStartX + bitDrawWidth / 4;
            touchY0 = lineStartY;
            // computeDegree0 goes first, and its callback uses the previously stored measuring
            // end. The computeDegree call after it reports the overlapping lines' angle, 0.
            computeDegree0(touchX0, touchY0);

            touchX = lineStartX + bitDrawWidth / 4;
            touchY = lineStartY;
            computeDegree(touchX, touchY);
            invalidate();
        }
    }


}
