/*
 * An angle-measuring view: it draws a picture fitted into the view and, over it, a protractor
 * image with a pivot and one or two measuring lines. Touches are first turned back by the
 * protractor's rotation around the pivot, then matched against its move icon, rotate icon,
 * second-line handle or the free area. They move the pivot, rotate the board, or set a line's end.
 * In regular mode the reported angle is that of the first line against the baseline; otherwise it
 * is the angle between the two lines. Results, rotations and dismissals go out through
 * PicCallback, and a two-finger gesture is handed to the scale plugin.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.fragment.MarketFragment;
import com.qualevio.protractor.plugin.PickColorPlugin;
import com.qualevio.protractor.plugin.ScalePlugin;
import com.qualevio.protractor.util.MathUtil;
import com.qualevio.protractor.util.UiUtil;

public class DrawView extends BaseDrawView implements PickColorPlugin.PickColorCallback {
    /**
     * Width and height in pixels of the drawn picture, or of the screen when there is none.
     */
    public int bw;
    public int bh;
    /**
     * View size used to fit the picture; when no positive size is given it becomes a square of
     * screen width.
     */
    public int mWidth;
    public int mHeight;
    /**
     * Protractor width in view pixels. The lines are radius / 2 long, from the pivot to the
     * image's edge.
     */
    public int radius;
    public Matrix matrix = new Matrix();
    public Bitmap mDrawBitmap;
    public Canvas mDrawCanvas;
    float scale = 1f;
    float rate = 1f;
    /**
     * View position of the picture's top-left corner and its scale factor, both refreshed by
     * setTranRate from the matrix.
     */
    private float[] tran = {0, 0};
    private Context context;
    private Bitmap mBitmap;
    Rect srcRect;
    RectF destRectf;
    RectF rotateTouchDest = new RectF();
    RectF moveTouchDest = new RectF();
    private final static float paintWidth = UiUtil.dp2px(Myapp.mContext, 2);
    boolean isShowLoupe = true;
    boolean isRegularMode = true;
    PointF startPoint = new PointF();
    Matrix boardMatrix = new Matrix();
    /**
     * Centre of the protractor image in view coordinates; the pivot lies below it, at getCenterY.
     */
    float originalX;
    float originalY;
    float oldRotation;
    float currRotation;
    private PicCallback picCallback;
    float lineX, lineY;
    float lineX0, lineY0;
    float tempRotateY, tempRotateX;
    /**
     * 0 moves the first line's end, 1 moves the board, 2 rotates it, and 3 moves the second line's
     * handle.
     */
    private int currMode;
    public Paint linePaint;
    public Paint linePaint0;
    private float paintSize;
    private float circleRadius;
    public float bottomMargin;
    public Paint mPaint;
    private ScalePlugin scalePlugin;

    Rect iconSrc;
    public DrawView(Context context, PicCallback picCallback, int w, int h, Bitmap bgBitmap) {
        super(context);
        this.bw = Myapp.getmSWidth();
        this.bh = Myapp.getmSHeight();
        this.currMode = 0;
        this.context = context;
        this.picCallback = picCallback;
        // Example: w = 0 gives a square view, so a 1080 px wide screen gives 1080 × 1080.
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
        } else {
            mWidth = Myapp.getmSWidth();
            mHeight = mWidth;
        }

        radius = mWidth;
        if (UiUtil.isBitmapNotNull(bgBitmap)) {
            this.mDrawBitmap = bgBitmap;
        } else {
            this.mDrawBitmap = UiUtil.createBitmap(mWidth, mHeight);
        }
        // Must come before initOptBtn: it sets originalX/Y, the scale and bottomMargin, which the
        // handle and line positions use.
        common(context);

        initPlugin();


        try {
            // The protractor image is picked from MarketFragment's list by the saved index. If
            // that lookup or decode throws, a fixed image is used instead.
            mBitmap = BitmapFactory.decodeResource(getResources(), MarketFragment.LOUPE_MARKET[MarketFragment.getSelectPos()]);
        }catch (Exception e){
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.screen_pick_bg1);
            e.printStackTrace();
        }

        // Also needed before initOptBtn and destRectf, since protractorHeight divides by this
        // image's width.
        srcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        destRectf = new RectF();
        destRectf.set(0, 0, radius, protractorHeight());
        initOptBtn(context);
    }


    public boolean isRegularMode() {
        return isRegularMode;
    }

    public void setRegularMode(boolean regularMode) {
        isRegularMode = regularMode;
        invalidate();
    }

    /**
     * Both line ends are placed again at the new length; the image and the icon rectangles follow
     * on the next onDraw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        computeDegree();
        computeLine0();
        invalidate();
    }

    public boolean isShowLoupe() {
        return isShowLoupe;
    }

    public void setShowLoupe(boolean showLoupe) {
        isShowLoupe = showLoupe;
        invalidate();
    }

    public int getHalfRadius() {
        return radius / 2;
    }

    public int getHandleDistance() {
        // Distance from the pivot to the second line's handle. Example: radius 800 gives 300 px.
        return radius * 3 / 8;
    }

    private int clickAreaSize, halfArea, clickIconSize, halfIcon;
    private Bitmap rotateIcon, moveIcon, rotateLine;
    RectF moveDest, rotateDest;

    RectF rotateLineDest;
    /**
     * All four ends and handles start on the baseline to the right of the pivot, so both lines
     * start at 0°.
     */
    private void initOptBtn(Context context) {
        clickAreaSize = UiUtil.dp2px(context, 50);
        halfArea = clickAreaSize / 2;
        clickIconSize = UiUtil.dp2px(context, 40);
        halfIcon = clickIconSize / 2;
        rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_rotate);
        moveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.draw_arrow);
        rotateLine = BitmapFactory.decodeResource(getResources(), R.drawable.protractor_table_gray);
        iconSrc = new Rect(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
        int protractorBottom = protractorHeight();
        moveDest = new RectF(radius * 3 / 4 - halfIcon, protractorBottom - clickIconSize, radius * 3 / 4 + halfIcon, protractorBottom);
        rotateDest = new RectF(radius / 4 - halfIcon, protractorBottom - clickIconSize, radius / 4 + halfIcon, protractorBottom);
        tempRotateX = originalX + getHandleDistance();
        tempRotateY = getCenterY();
        rotateLineDest = new RectF(tempRotateX - halfIcon, tempRotateY - halfIcon, tempRotateX + halfIcon, tempRotateY + halfIcon);
        touchX = originalX + getHandleDistance();
        touchY = getCenterY();
        computeDegree();
        touchX0 = originalX + getHandleDistance();
        touchY0 = getCenterY();
        computeLine0();
    }

    private int protractorHeight() {
        // Keeps the protractor image's aspect. Example: a 1000 × 500 image with radius 800 is
        // drawn 400 px high.
        return radius * mBitmap.getHeight() / mBitmap.getWidth();
    }

    private float getCenterY() {
        // The pivot lies bottomMargin above the image's bottom edge, centred across it.
        return originalY + protractorHeight() / 2 - bottomMargin;
    }

    private void initPlugin() {
        scalePlugin = new ScalePlugin(this, matrix);
    }

    private void initScaleTran() {
        // Fits the bitmap inside the view, keeping its aspect, and centres it. Example: bitmap
        // 2000×1000 in a 1000×1000 view gives scale 0.5, dx 0, dy 250.
        float s = bw * 1.0f / bh, s1 = mWidth * 1.0f / mHeight;
        float fitWidth, fitHeight;
        matrix.reset();
        if (s > s1) {
            fitWidth = mWidth;
            fitHeight = fitWidth * bh / bw;
            scale = fitWidth / bw;
        } else {
            fitHeight = mHeight;
            fitWidth = fitHeight * bw / bh;
            scale = fitHeight / bh;
        }
        matrix.postScale(scale, scale);
        float dx = (mWidth - fitWidth) / 2, dy = (mHeight - fitHeight) / 2;
        matrix.postTranslate(dx, dy);
        setTranRate();
    }

    private void common(Context context) {
        getBWH();
        initScaleTran();
        createPaint(context);
        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);
        // The pivot starts at the centre of the picture as shown. The picture centre is mapped
        // through scale and offset.
        reverseTranPoint(bw / 2, bh / 2);
    }

    private void getBWH() {
        if (mDrawBitmap != null) {
            this.bw = mDrawBitmap.getWidth();
            this.bh = mDrawBitmap.getHeight();
        } else {
            this.bw = Myapp.getmSWidth();
            this.bh = Myapp.getmSHeight();
        }
    }

    private void createPaint(Context context) {
        mPaint = initPaint();

        // Gap between the image's bottom edge and the pivot.
        bottomMargin = UiUtil.dp2px(context, 8);

        paintSize = UiUtil.sp2px(context, 1);
        circleRadius = paintSize * 2;
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.color_33ebcf));
        linePaint.setDither(true);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(paintSize);

        linePaint0 = new Paint();
        linePaint0.setColor(getResources().getColor(R.color.my_gray));
        linePaint0.setDither(true);
        linePaint0.setAntiAlias(true);
        linePaint0.setStrokeJoin(Paint.Join.ROUND);
        linePaint0.setStrokeCap(Paint.Cap.ROUND);
        linePaint0.setStrokeWidth(paintSize);
    }

    private Paint initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);


        return paint;
    }

    public Bitmap getBitmap() {
        return this.mDrawBitmap;
    }

    public void setImgToCanvas(Bitmap bgBitmap) {
        // The old picture goes to UiUtil.clearBmp before the new one is fitted; the pivot and
        // lines keep their view positions.
        UiUtil.clearBmp(mDrawBitmap);
        this.mDrawBitmap = bgBitmap;
        getBWH();
        initScaleTran();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is redrawn each frame: the grey backdrop, then the picture through the fit
        // and pinch matrix, then the protractor in plain view coordinates.
        canvas.drawColor(0xffaaaaaa);
        canvas.save();
        canvas.setMatrix(matrix);
        if (UiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }
        canvas.restore();
        if (isShowLoupe) {
            canvas.save();
            float bottom = originalY + protractorHeight() / 2;
            boardMatrix.reset();
            // Every protractor part below is drawn in its unrotated frame and turned about the
            // pivot by currRotation.
            boardMatrix.postRotate(currRotation, originalX, getCenterY());
            canvas.concat(boardMatrix);
            mPaint.setStrokeWidth(paintWidth / rate);
            float left = originalX - radius / 2, right = originalX + radius / 2;
            float top = originalY - protractorHeight() / 2;
            destRectf.set(left, top, right, bottom);   //图片显示区域
            canvas.drawBitmap(mBitmap, srcRect, destRectf, mPaint);

            if (isRegularMode) {
                // In regular mode the grey line is the fixed baseline from the pivot to the right
                // edge at pivot height; otherwise it is the second line.
                canvas.drawLine(originalX, getCenterY(), right, bottom - bottomMargin, linePaint0);
            } else {
                canvas.drawLine(originalX, getCenterY(), lineX0, lineY0, linePaint0);
            }
            canvas.drawCircle(originalX, getCenterY(), circleRadius, linePaint);
            canvas.drawLine(originalX, getCenterY(), touchX, touchY, linePaint);


            // The rectangles are rebuilt each frame, so touch_start tests against where the icons
            // were last drawn. They are in the unrotated frame, as getTranXY returns.
            moveDest.set(radius * 3 / 4 + left - halfIcon, bottom - clickIconSize, radius * 3 / 4 + left + halfIcon, bottom);
            rotateDest.set(radius / 4 + left - halfIcon, bottom - clickIconSize, radius / 4 + left + halfIcon, bottom);

            // Touch areas are 50 dp squares centred on the 40 dp icons; the shift by this amount
            // keeps each centre 20 dp above the bottom.
            int arr = halfArea - halfIcon;
            moveTouchDest.set(radius * 3 / 4 + left - halfArea, bottom - clickAreaSize + arr, radius * 3 / 4 + left + halfArea, bottom + arr);
            rotateTouchDest.set(radius / 4 + left - halfArea, bottom - clickAreaSize + arr, radius / 4 + left + halfArea, bottom + arr);

            canvas.drawBitmap(moveIcon, iconSrc, moveDest, mPaint);
            canvas.drawBitmap(rotateIcon, iconSrc, rotateDest, mPaint);
            if (!isRegularMode) {
                canvas.drawBitmap(rotateLine, iconSrc, rotateLineDest, mPaint);
            }
            canvas.restore();
        }
    }

    private void computeDegree() {

        float centerY = getCenterY(),
                y = touchY - centerY;
        float x = touchX - originalX;

        // The angle keeps atan2's size and takes its sign from the touch side, so a point below
        // the pivot is positive. Example: touch 100 px right and 100 px below gives 45°; 100 px
        // above gives -45°, reported as 45.
        double absRadian = Math.abs(Math.atan2(y, x));
        absRadian *= (touchY > centerY) ? 1 : -1;
        float degrees = (float) Math.toDegrees(absRadian);
        // The line end lies radius / 2 along that angle, however far the finger went.
        lineX = (float) (originalX + radius / 2 * Math.cos(absRadian));
        lineY = (float) (centerY + radius / 2 * Math.sin(absRadian));
        if (isRegularMode) {
            if (picCallback != null) {
                picCallback.result(Math.abs(degrees), Math.abs(absRadian));
            }
        } else {
            computeIncludeAngle();
        }
    }

    float touchX0, touchY0;

    /**
     * Same angle rule as computeDegree, but for the second line; its handle is also moved onto
     * that line at getHandleDistance.
     */
    private void computeLine0() {
        float centerY = getCenterY();
        float x = touchX0 - originalX, y = touchY0 - centerY;
        double absRadian = Math.abs(Math.atan2(y, x));
        absRadian *= (touchY0 > centerY) ? 1 : -1;

        lineX0 = (float) (originalX + radius / 2 * Math.cos(absRadian));
        lineY0 = (float) (centerY + radius / 2 * Math.sin(absRadian));


        tempRotateX = (float) (originalX + getHandleDistance() * Math.cos(absRadian));
        tempRotateY = (float) (centerY + getHandleDistance() * Math.sin(absRadian));
        rotateLineDest.set(tempRotateX - halfIcon, tempRotateY - halfIcon, tempRotateX + halfIcon, tempRotateY + halfIcon);
        computeIncludeAngle();
    }

    double includeAngle;

    private void computeIncludeAngle() {
        // Both ends are radius / 2 from the pivot, so the chord's midpoint gives half the angle:
        // cos(θ/2) = midpoint distance / line length. Example: ends at 0° and 90°, length 100,
        // midpoint 70.7 away, acos(0.707) = 45°, so 90°.
        float centerX = (lineX + lineX0) / 2;
        float centerY = (lineY + lineY0) / 2;
        // Opposite ends put the midpoint on the pivot, which this branch reports as 180° directly.
        if (centerX == originalX && centerY == getCenterY()) {
            includeAngle = 180;
        } else {
            includeAngle = 2 * Math.toDegrees(Math.acos(MathUtil.distance(centerX, centerY, originalX, getCenterY()) / MathUtil.distance(lineX, lineY, originalX, getCenterY())));
        }
        if (picCallback != null) {
            picCallback.result((float) Math.abs(includeAngle), Math.abs(Math.toRadians(includeAngle)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            drawMode(event, event.getX(), event.getY());
        } else {
            // Marks the pinch so later one-finger moves are ignored until the next down.
            isRateMode = true;
            scalePlugin.scaleMode(event);
            setTranRate();
        }
        return true;
    }

    private boolean drawMode(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh one-finger down ends any pinch, so drawing works again.
                if (isRateMode) {
                    isRateMode = false;
                }
                startPoint.x = x;
                startPoint.y = y;
                touch_start(x, y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRateMode) touch_move(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // Stores the rotation as the base for the next rotate drag.
                oldRotation = currRotation;
                if (picCallback != null){
                    // Called on every one-finger up, whatever the mode.
                    picCallback.dismissRotate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                break;
        }
        return true;
    }

    public void setCurrRotation(float degree) {
        this.currRotation = degree;
        // Setting the base too means a later rotate drag continues from this angle.
        oldRotation = currRotation;
        invalidate();
    }

    private void computeRotateAndScale(PointF pointF) {
        // New rotation = base + (MathUtil.rotation of the current point about the pivot - that of
        // the down point). Both use raw screen points, so the drag's turn is added to the base.
        currRotation = oldRotation + MathUtil.rotation(pointF.x, pointF.y, originalX, getCenterY()) - MathUtil.rotation(startPoint.x, startPoint.y, originalX, getCenterY());
        if (picCallback != null) {
            picCallback.refreshRotate(currRotation);
        }
    }

    public void clear() {
        UiUtil.clearBmp(mDrawBitmap);
        UiUtil.clearBmp(mBitmap);
    }

    /**
     * 中心
     */
    private void reverseTranPoint(float x, float y) {
        // Turns a picture point into view coordinates using the scale and offset from setTranRate.
        if (rate != 0) {
            originalX = x * rate + tran[0];
            originalY = y * rate + tran[1];
        } else {
            originalX = x + tran[0];
            originalY = y + tran[1];
        }
    }

    private void setTranRate() {
        tran = new float[]{0, 0};
        // Mapping the origin gives the picture's view offset, and mapRadius(1) gives its scale.
        matrix.mapPoints(tran);
        rate = matrix.mapRadius(1);
    }


    protected void touch_start(float x, float y) {
        PointF pointF = getTranXY(x, y);
        // Hit order: move icon, rotate icon, second-line handle, then anywhere else sets the first
        // line's end.
        if (moveTouchDest.contains(pointF.x, pointF.y)) {
            currMode = 1;
        } else if (rotateTouchDest.contains(pointF.x, pointF.y)) {
            currMode = 2;
        } else if (rotateLineDest.contains(pointF.x, pointF.y)) {
            currMode = 3;
            touchX0 = pointF.x;
            touchY0 = pointF.y;
        } else {
            currMode = 0;
            touchX = pointF.x;
            touchY = pointF.y;
        }
        // The scale may have changed during a pinch, so it is read again here.
        setTranRate();
        // Raw screen points are kept for move deltas; hit tests use the unrotated point.
        startX = x;
        startY = y;
        invalidate();
    }


    private float startX, startY, moveX, moveY;

    private PointF getTranXY(float x, float y) {
        // Turns the touch back by currRotation about the pivot. Example: at 90°, a touch 10 px
        // right of the pivot maps to 10 px above it.
        float originRotateX = originalX, originRotateY = getCenterY();

        float newRotate = (float) Math.toRadians(currRotation);
        float X = (float) ((x - originRotateX) * Math.cos(newRotate) + (y - originRotateY) * Math.sin(newRotate) + originRotateX);
        float Y = (float) (-(x - originRotateX) * Math.sin(newRotate) + (y - originRotateY) * Math.cos(newRotate) + originRotateY);
        return new PointF(X, Y);
    }

    protected void touch_move(float x, float y) {
        // The pivot, the second line's end, its touch point and its handle all shift by the same
        // screen delta, so the second line keeps its angle. touchX/Y stay put, so the first line's
        // angle is recomputed.
        if (currMode == 1) {
            moveX = x - startX;
            moveY = y - startY;
            originalX += moveX;
            originalY += moveY;
            startX = x;
            startY = y;
            lineX0 += moveX;
            lineY0 += moveY;
            touchX0 += moveX;
            touchY0 += moveY;

            tempRotateX += moveX;
            tempRotateY += moveY;
            rotateLineDest.set(tempRotateX - halfIcon, tempRotateY - halfIcon, tempRotateX + halfIcon, tempRotateY + halfIcon);

            computeDegree();
        } else if (currMode == 2) {
            // Rotation uses the raw point, since it compares angles about the pivot.
            PointF pointF = new PointF(x, y);
            computeRotateAndScale(pointF);
        } else if (currMode == 3) {
            PointF pointF = getTranXY(x, y);
            touchX0 = pointF.x;
            touchY0 = pointF.y;
            computeLine0();
        } else {
            PointF pointF = getTranXY(x, y);
            touchX = pointF.x;
            touchY = pointF.y;
            computeDegree();
        }
        invalidate();
    }

    @Override
    public void pickColor(int color) {
        // A picked colour only goes to the callback; nothing is redrawn here.
        if (picCallback != null) {
            picCallback.refreshView(color);
        }
    }

    float touchX, touchY;

    /**
     * result gets the absolute angle in degrees and radians, refreshRotate gets the board angle
     * during a rotate drag, refreshView gets a picked colour, and dismissRotate runs on one-finger
     * up.
     */
    public interface PicCallback {
        void result(float mDegree, double radian);

        void refreshRotate(float newDegree);

        void refreshView(int color);

        void dismissRotate();
    }
}
