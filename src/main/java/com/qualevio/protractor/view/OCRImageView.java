/*
 * Displays a bitmap fitted and centred in a fixed-size preview area and lets the user pan it with
 * one finger and zoom it with two. A single Matrix is shared: initScaleTran resets it to the
 * fit-and-centre transform, touch_move adds translations, and the ScalePlugin built on the same
 * matrix applies pinch scaling. onDraw applies the matrix before drawing. The bitmap size in bw/bh
 * must be refreshed before the matrix is rebuilt, and both common and setImgToCanvas do it in that
 * order.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.plugin.PickColorPlugin;
import com.qualevio.protractor.plugin.ScalePlugin;
import com.qualevio.protractor.util.UiUtil;

public class OCRImageView extends BaseDrawView implements PickColorPlugin.PickColorCallback {


    /**
     * These start as the screen size, but getBWH replaces them with the bitmap's own size before
     * any transform is computed.
     */
    public int bw = Myapp.getmSWidth();
    public int bh = Myapp.getmSHeight();
    /**
     * 预览窗的宽高
     */
    public int mWidth, mHeight;

    public Bitmap mDrawBitmap;
    public Canvas mDrawCanvas;
    public Paint mPaint;
    public Matrix matrix = new Matrix();

    public boolean isRateMode = false;
    /**
     * Factor from bitmap pixels to view pixels, set by initScaleTran.
     */
    float scale = 1f;


    public OCRImageView(Context context, int width, int height, Bitmap bmp) {
        super(context);
        // A non-positive size falls back to a square as wide as the screen.
        if (width <= 0 || height <= 0) {
            width = Myapp.getmSWidth();
            height = width;
        }
        mWidth = width;
        mHeight = height;

        // A usable bitmap that is passed in is drawn as is; otherwise a blank bitmap of the view
        // size is created.
        if (UiUtil.isBitmapNotNull(bmp)) {
            mDrawBitmap = bmp;
        } else {
            mDrawBitmap = UiUtil.createBitmap(width, height);
        }

        common(context);

        initPlugin();
    }

    /**
     * 插件
     */
    private void initPlugin() {
        //缩放
        scalePlugin = new ScalePlugin(this, matrix);
    }

    /**
     * Fits the whole bitmap inside the view, keeping its aspect ratio, then centres it. Example: a
     * 1000x2000 bitmap in a 500x500 view gives fb 0.5 and fw 1, so the height branch runs: scale
     * 0.25, drawn size 250x500, offset (125,0).
     */
    private void initScaleTran() {
        float fb = bw * 1.0f / bh;
        float fw = mWidth * 1.0f / mHeight;
        matrix.reset();
        float neww, newh;
        // When the bitmap's width/height ratio exceeds the view's, width is the limit; otherwise
        // height is.
        if (fb > fw) {
            //由屏幕宽高比可以看出，截屏的宽度更大，因此需要以图片的宽度为基本。
            neww = mWidth;
            newh = mWidth * 1.0f * bh / bw;
            scale = mWidth * 1.0f / bw;
        } else {
            neww = mHeight * 1.0f * bw / bh;
            newh = mHeight;
            scale = mHeight * 1.0f / bh;
        }
        //缩放
        matrix.postScale(scale, scale);
        //平移到中心位置
        float cx = (mWidth - neww) / 2;
        float cy = (mHeight - newh) / 2;
        matrix.postTranslate(cx, cy);
    }

    /**
     * Order matters: the bitmap size first, then the matrix built from that size, then the paint
     * and a canvas backed by the current bitmap.
     */
    private void common(Context context) {

        //图片大小
        getBWH();

        //位置矩阵
        initScaleTran();

        createPaint();

        createCanvas();
    }

    private void getBWH() {
        if (mDrawBitmap != null) {
            bw = mDrawBitmap.getWidth();
            bh = mDrawBitmap.getHeight();
        } else {
            bw = Myapp.getmSWidth();
            bh = Myapp.getmSHeight();
        }
    }

    private void createPaint() {
        mPaint = initPaint();
    }

    private Paint initPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Binds the canvas to mDrawBitmap, so drawing into mDrawCanvas changes the pixels of that
     * bitmap.
     */
    private void createCanvas() {
        mDrawCanvas = new Canvas();
        mDrawCanvas.setBitmap(mDrawBitmap);
    }


    /**
     * Clears the old bitmap before replacing it, then recomputes the size and the fit transform,
     * so any pan or zoom done so far is discarded.
     */
    public void setImgToCanvas(Bitmap bmp) {
        UiUtil.clearBmp(mDrawBitmap);
        mDrawBitmap = bmp;
        getBWH();
        initScaleTran();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill runs before the matrix is set, so it covers the whole view untransformed.
        canvas.drawColor(0xffaaaaaa);

        canvas.setMatrix(matrix);

        if (UiUtil.isBitmapNotNull(mDrawBitmap)) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, mPaint);
        }

    }

    @Override
    public void pickColor(int color) {

    }

    /**
     * 插件
     */
    private ScalePlugin scalePlugin;

    /**
     * touch_start
     */
    private float startX;
    private float startY;

    /**
     * touch_move
     */
    private float moveX;
    private float moveY;


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // One pointer pans the image. Two or more pass the event to the scale plugin and set
        // isRateMode, which blocks panning until the next ACTION_DOWN. As a result, the finger
        // left down after a pinch does not drag the picture.
        if (event.getPointerCount() == 1) {
            //一个手指
            drawMode(event, event.getX(), event.getY());
        } else {
            //多个
            isRateMode = true;

            //缩放
            scalePlugin.scaleMode(event);
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }


    /**
     * 拖动模式
     */
    private boolean drawMode(MotionEvent event, float pointX, float pointY) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isRateMode) {
                    isRateMode = false;
                }
                touch_start(pointX, pointY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isRateMode) {
                    touch_move(pointX, pointY);
                }
                break;
        }
        return true;
    }


    protected void touch_start(float x, float y) {
        startX = x;
        startY = y;
        invalidate();
    }

    /**
     * Applies only the change since the previous event and then moves the reference point, so
     * moves add up in matrix. Example: going from (100,100) to (110,95) translates by (10,-5).
     */
    protected void touch_move(float x, float y) {
        moveX = x - startX;
        moveY = y - startY;
        startX = x;
        startY = y;
        matrix.postTranslate(moveX, moveY);
        invalidate();
    }

    /**
     * Passes the current bitmap to UiUtil.clearBmp; this method does not call invalidate.
     */
    public void clear() {
        UiUtil.clearBmp(mDrawBitmap);
    }
}
