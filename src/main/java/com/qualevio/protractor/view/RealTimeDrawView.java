/*
 * Draws a protractor image centred in the view with a red and a gray line from its centre, and
 * reports the angle between them to a ProtractorCallback. Before the first touch, onMeasure fixes
 * the centre and radius and points the red line up and the gray line right. A touch that starts on
 * a line's handle picks that line, and each move points it at the finger through computeDegree_V
 * or computeDegree_H. left and right nudge the red line by 0.1°. Every update ends in
 * computeIncludeAngle, which turns the two end points into the angle it reports.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualevio.protractor.R;
import com.qualevio.protractor.minterface.ProtractorCallback;
import com.qualevio.protractor.util.MathUtil;
import com.qualevio.protractor.util.UiUtil;

import java.text.DecimalFormat;

/**
 * 绘制量角器和线条
 *
 * Protractor image spanning the view height, with a red and a gray line pivoting at the view
 * centre. Each line has a handle halfway out that is dragged to turn it, and the angle between
 * the lines goes to the callback.
 */
public class RealTimeDrawView extends View {
    private Paint bitPaint;
    private TextPaint textPaint;
    public Paint linePaint;
    /**
     * _V is the red line's handle image and _H the gray one's.
     */
    private Bitmap mBitmap, touchBitmap_V, touchBitmap_H;
    private Rect bitSrc, touchSrc;
    private RectF bitDest;//图片绘制区域
    private int width, height; //实际显示的view 宽高
    /**
     * -90 points the red line straight up, because screen y grows downward.
     */
    private float degree_V = -90, degree_H;
    /**
     * Both lines are drawn this long, and each handle sits at half this distance.
     */
    private int radius; //量角器半径
    private ProtractorCallback callback;
    private int centerX, centerY;
    private float circleRadius; //中心点半径
    private PointF touchPointF_V = new PointF();
    private PointF touchPointF_H = new PointF();
    /**
     * Half the side of each handle's square, used for drawing and hit testing.
     */
    private int touchImgSize; //测量触摸图片大小
    private RectF touchDest_V = new RectF();
    private RectF touchDest_H = new RectF();


    private Rect mCenterTextRect; //度数显示
    DecimalFormat format; //控制显示小数点后一位

    public RealTimeDrawView(Context context) {
        super(context);
        common(context);
    }

    public RealTimeDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public RealTimeDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public RealTimeDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        common(context);
    }

    public void setCallback(ProtractorCallback callback) {
        this.callback = callback;
    }

    private void common(Context context) {
        mCenterTextRect = new Rect();
        format = new DecimalFormat("0.0");

        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.protractor1);
        bitSrc = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        touchBitmap_H = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_gray);
        touchBitmap_V = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_red);
        // Built from the gray handle's size and used as the source rectangle for both handle
        // bitmaps.
        touchSrc = new Rect(0, 0, touchBitmap_H.getWidth(), touchBitmap_H.getHeight());

        touchImgSize = UiUtil.dp2px(context, 15);
        float linePaintSize = UiUtil.sp2px(context, 1);
        circleRadius = 2 * linePaintSize;
        //图片画笔
        bitPaint = new Paint();

        //绘制线条画笔
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_0048ff));
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(linePaintSize); //画笔粗度

        //文字绘制画笔
        textPaint = new TextPaint();
        textPaint.setColor(getResources().getColor(R.color.color_0048ff));
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(UiUtil.sp2px(context, 20));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mBitmap, bitSrc, bitDest, bitPaint);
        // The circle uses linePaint's current colour. After the first frame that is the red set at
        // the end of the previous draw.
        canvas.drawCircle(centerX, centerY, circleRadius, linePaint);
        linePaint.setColor(getResources().getColor(R.color.table_gray));
        canvas.drawLine(centerX, centerY, lineX_H, lineY_H, linePaint); //灰色线
        linePaint.setColor(getResources().getColor(R.color.table_red));
        canvas.drawLine(centerX, centerY, lineX_V, lineY_V, linePaint); //红色线

        // The handle rectangles are rebuilt from the touch points each frame, so onTouchEvent
        // hit-tests the positions last drawn.
        touchDest_H.set(touchPointF_H.x - touchImgSize, touchPointF_H.y - touchImgSize,
                touchPointF_H.x + touchImgSize, touchPointF_H.y + touchImgSize);
        canvas.drawBitmap(touchBitmap_H, touchSrc, touchDest_H, bitPaint);


        touchDest_V.set(touchPointF_V.x - touchImgSize, touchPointF_V.y - touchImgSize,
                touchPointF_V.x + touchImgSize, touchPointF_V.y + touchImgSize);
        canvas.drawBitmap(touchBitmap_V, touchSrc, touchDest_V, bitPaint);

    }

    private void drawCenterText(Canvas canvas, double info) {
        String text = format.format(info) + "°";
        textPaint.getTextBounds(text, 0, text.length(), mCenterTextRect);
        int textWidth = mCenterTextRect.width();

        // The text is centred on centerX, with its baseline at 1.5 × centerY, three quarters of
        // the way down the view.
        canvas.drawText(text, centerX - textWidth / 2, centerY + centerY / 2, textPaint);
    }


    float currRotation_H, currRotation_V; //触摸线移动到当前点的角度
    /**
     * 保存前一次移动的角度，再加上当前触摸线移动的角度，就是总共偏移角度
     */
    float oldRotation_H, oldRotation_V;

    PointF startPoint_V = new PointF(); //触摸起始点
    PointF startPoint_H = new PointF();

    public boolean haveMoveLine = false; //是否移动线
    public boolean haveMoveView = false;

    private boolean haveTouch = false;

    /**
     * 0 means no line is moving, 1 the red line and 2 the gray line.
     */
    private int currMode = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                haveTouch = true;

                // The red handle is tested first, so it wins where the two handles overlap. A
                // touch on neither handle moves nothing.
                if (touchDest_V.contains(touchX, touchY)) {
                    haveMoveLine = true;
                    startPoint_V.x = touchX;
                    startPoint_V.y = touchY;
                    currMode = 1;
                } else if (touchDest_H.contains(touchX, touchY)) {
                    haveMoveLine = true;
                    startPoint_H.x = touchX;
                    startPoint_H.y = touchY;
                    currMode = 2;
                } else {
                    currMode = 0;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                if (currMode == 1) {
                    computeDegree_V(touchX, touchY);
                } else if (currMode == 2) {
                    computeDegree_H(touchX, touchY);
                }
                // invalidate runs on every move, even in mode 0.
                invalidate();
                break;
            // The accumulated rotation of the finished drag is saved as the base for the next one.
            case MotionEvent.ACTION_UP:
                if (currMode == 1) {
                    oldRotation_V = currRotation_V;
                } else if (currMode == 2) {
                    oldRotation_H = currRotation_H;
                }
                break;
        }
        return true;
    }

    private float lineX_V, lineY_V, lineX_H, lineY_H;

    /**
     * 计算触点的角度 , 计算的角度范围是（0，180] ,超出部分的角度会转换为负数，负数的另一个角度等于360+负数的绝对值
     * 顺时针为正数，逆时针为负数
     *
     * @param eventX 触点的x
     * @param eventY 触点的y
     */
    private void computeDegree_V(float eventX, float eventY) {
        // This is built from MathUtil.rotation differences against the drag's start point. The
        // line's position below is taken from the touch's own direction, not from this value.
        currRotation_V = oldRotation_V + MathUtil.rotation(eventX, eventY, centerX, centerY) -
                MathUtil.rotation(startPoint_V.x,startPoint_V.y, centerX, centerY);
        currRotation_V = -currRotation_V;//需要取一下相反数，这样就变成顺时针为正数，逆时针为负数了
        float deltaX = eventX - centerX;
        float deltaY = eventY - centerY;
        // The sign follows which side of the centre the touch is on. So mRad equals atan2, except
        // that a touch level with the centre on its left gives -π. Example: a touch straight above
        // gives -π/2, or -90°.
        int sign = -1;
        if (eventY > centerY) {
            sign = 1;
        }
        double mRad = sign * Math.abs(Math.atan2(deltaY, deltaX)); //[-pi,pi]
        degree_V = (float) Math.toDegrees(mRad);
        // The line end is a full radius out. The handle is at radius / 2, using integer division,
        // along the same direction.
        lineX_V = (float) (centerX + radius * Math.cos(mRad));
        lineY_V = (float) (centerY + radius * Math.sin(mRad));
        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(mRad));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(mRad));
        computeIncludeAngle();
    }
    /**
     * Decreasing the angle turns the red line counter-clockwise on screen, because y grows
     * downward. degree_V is not wrapped, but cos and sin repeat, so positions stay right.
     * invalidate is called here because no touch event drives this redraw.
     */
    public void left(){
        degree_V -= 0.1;
        double mRad = Math.toRadians(degree_V);
        lineX_V = (float) (centerX + radius * Math.cos(mRad));
        lineY_V = (float) (centerY + radius * Math.sin(mRad));
        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(mRad));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(mRad));
        computeIncludeAngle();
        invalidate();
    }
    public void right(){
        degree_V += 0.1;
        double mRad = Math.toRadians(degree_V);
        lineX_V = (float) (centerX + radius * Math.cos(mRad));
        lineY_V = (float) (centerY + radius * Math.sin(mRad));
        touchPointF_V.x = (float) (centerX + radius / 2 * Math.cos(mRad));
        touchPointF_V.y = (float) (centerY + radius / 2 * Math.sin(mRad));
        computeIncludeAngle();
        invalidate();
    }

    /**
     * Maps the touch to a direction exactly as computeDegree_V does, but for the gray line.
     * currRotation_H is not negated.
     */
    private void computeDegree_H(float eventX, float eventY) {

        currRotation_H = oldRotation_H + MathUtil.rotation(eventX, eventY, centerX, centerY) -
                MathUtil.rotation(startPoint_H.x, startPoint_H.y, centerX, centerY);

        float deltaX = eventX - centerX;
        float deltaY = eventY - centerY;
        int sign = -1;
        if (eventY > centerY) {
            sign = 1;
        }
        double mRad = sign * Math.abs(Math.atan2(deltaY, deltaX)); //[-pi,pi]
        degree_H = (float) Math.toDegrees(mRad);
        lineX_H = (float) (centerX + radius * Math.cos(mRad));
        lineY_H = (float) (centerY + radius * Math.sin(mRad));
        touchPointF_H.x = (float) (centerX + radius / 2 * Math.cos(mRad));
        touchPointF_H.y = (float) (centerY + radius / 2 * Math.sin(mRad));

        computeIncludeAngle();

    }

    private double includeAngle = 90; //两条线的角度

    /**
     * 求两条相交直线的夹角
     *
     * @param k1 第一条直线的斜率tan值
     * @param k2 第二条直线的斜率tan值
     */
    private void computeInclude_tan(double k1, double k2) {
        double tan = Math.abs((k2 - k1) / (1 + k1 * k2));
        Math.toDegrees(Math.atan(tan));
    }

    /**
     * 求两条相交直线的夹角
     */
    @Deprecated
    private void computeInclude_cos() {
        float v_x = lineX_V;
        float v_y = lineY_V;
        float h_x = lineX_H;
        float h_y = lineY_H;
        double ab = (v_x * h_x) + (v_y * h_y);
        double cos = ab / (Math.sqrt(v_x * v_x + v_y * v_y) * Math.sqrt(h_x * h_x + h_y * h_y));

        Math.toDegrees(Math.acos(cos));

    }
    private void computeIncludeAngle() {
        // Both lines have length radius, so pivot-to-midpoint over radius is the cosine of half
        // the angle. The result lies in [0, 180]. Example: red up and gray right give a midpoint
        // r/√2 away, acos(0.707) = 45°, 90° in total, matching the starting value.
        float midX = (lineX_H + lineX_V) / 2;
        float midY = (lineY_H + lineY_V) / 2;

        // Opposite lines put the midpoint on the centre, and 180 is set directly.
        if (midX == centerX && midY == centerY) {
            includeAngle = 180;
        } else {
            double cos = MathUtil.distance(midX, midY, centerX, centerY) / MathUtil.distance(lineX_V, lineY_V, centerX, centerY);
            includeAngle = Math.toDegrees(Math.acos(cos)) * 2;
        }

        if (callback != null) {
            // The callback gets the angle both in degrees and in radians.
            callback.result((float) includeAngle, Math.toRadians(includeAngle));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs only before the first touch. A later remeasure keeps the centre, radius and line
        // positions.
        if (!haveTouch) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // The image is drawn as a square as wide as the view is tall, centred horizontally. In
            // a view narrower than it is tall, it extends past the sides.
            radius = height / 2; //小圆半径

            centerX = width / 2; //中心横坐标
            centerY = height / 2;//中心纵坐标

            touchPointF_V.set(centerX, centerY - radius / 2);
            touchPointF_H.set(centerX + radius / 2, centerY);

            bitDest = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            touchDest_V.set(touchPointF_V.x - touchImgSize, touchPointF_V.y - touchImgSize,
                    touchPointF_V.x + touchImgSize, touchPointF_V.y + touchImgSize);
            touchDest_H.set(touchPointF_H.x - touchImgSize, touchPointF_H.y - touchImgSize,
                    touchPointF_H.x + touchImgSize, touchPointF_H.y + touchImgSize);

            //初始默认角度垂直
            lineX_V = centerX;
            lineY_V = centerY - radius;
            lineX_H = centerX + radius;
            lineY_H = centerY;

            // The second call sets the gray line, and its callback reports 90.
            computeDegree_V(centerX, centerY - radius / 2);
            computeDegree_H(centerX + radius / 2, centerY);
            invalidate();
        }

    }
}
