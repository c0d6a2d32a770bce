/*
 * Base for a floating overlay window that can be dragged around the screen and that reports its
 * center to subclasses through doOnMove. The constructor reads the status bar height and the
 * default display and stores the screen size in static fields. A subclass must set touchView,
 * moveView and viewSize before calling initParams. initParams builds overlay layout params at (x,
 * y), attaches the drag listener and adds moveView to the WindowManager. On each touch down and in
 * set, the captured screen is refreshed through GBData. If the screen size changed, the
 * VirtualDisplay and ImageReader capture is rebuilt from Myapp.mMediaProjection. Dragging clamps
 * the position and updates the window; a tap without movement calls doOnTouch.
 */
package com.qualevio.protractor.screenpick;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.util.UiUtil;

public class BaseBean {

    /**
     * Window top-left in screen pixels, mirrored into params. It is kept as float so fractional
     * drag deltas accumulate.
     */
    float x;
    float y;

    /**
     * The point passed to doOnMove: window position plus half of viewSize on each axis.
     */
    float centerX;
    float centerY;

    /**
     * Set by subclasses and used for both width and height when computing the center.
     */
    float viewSize;

    /**
     * Raw touch position at ACTION_DOWN, compared on ACTION_UP to detect a tap.
     */
    float downX;
    float downY;

    LayoutInflater inflater;
    WindowManager manager;
    WindowManager.LayoutParams params;
    View touchView;
    View moveView;
    PathView screen_zoom;
    Context context;
    /**
     * Guards removeView so the window is removed from the WindowManager at most once.
     */
    boolean haveRemove = false;

    int statusHeight;

    /**
     * Static and shared by all instances, updated by every getScreenWidthHeight call.
     */
    public static int screenW;
    public static int screenH;

    Display display;
    /**
     * The capture display of the last set-up, released when a new one replaces it.
     */
    private static VirtualDisplay virtualDisplay;

    public BaseBean(Context context, LayoutInflater inflater, WindowManager manager, int x, int y) {
        this.context = context;
        this.inflater = inflater;
        this.manager = manager;
        this.x = x;
        this.y = y;

        statusHeight = UiUtil.getStatusBarHeight(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        getScreenWidthHeight(false);
    }

    /**
     * With doExtern false, it only stores the size. With true, it also rebuilds the capture when
     * the size differs from the stored one. Example: stored 1080x2340 and now 2340x1080 triggers
     * setUpVirtualDisplay. The size here comes from getMetrics, while the capture is sized with
     * getRealMetrics.
     */
    private void getScreenWidthHeight(boolean doExtern) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int w = outMetrics.widthPixels;
        int h = outMetrics.heightPixels;

        // The comparison must happen before screenW and screenH are overwritten below.
        if (doExtern && (w != screenW || h != screenH)) {
            setUpVirtualDisplay();
        }

        screenW = w;
        screenH = h;
    }

    protected void initParams(boolean focus) {
        params = new WindowManager.LayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
        params.x = (int) x;
        params.y = (int) y;
        // Unlike the drag handler and set, this initial centerY does not add statusHeight.
        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2;

        // 设置悬浮窗口长宽数据
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        // A non-focusable overlay leaves key input to the windows behind it.
        if (!focus) {
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        params.format = PixelFormat.TRANSLUCENT;
        // From Android O on, app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The listener is attached before the window is added; regTouch does nothing if either
        // view is null.
        regTouch(touchView, moveView);

        manager.addView(moveView, params);

    }

    /**
     * The listener goes on clickView and drags moveView's window.
     */
    protected void regTouch(View clickView, View moveView) {
        if (clickView != null && moveView != null) {
            clickView.setOnTouchListener(new View.OnTouchListener() {
                private float lastX;
                private float lastY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // The last position is reset on every press, so drag deltas are
                            // measured within one gesture.
                            downX = lastX = event.getRawX();
                            downY = lastY = event.getRawY();

                            // Each press refreshes the captured frame, so sampling during the drag
                            // sees the current screen.
                            GBData.refresh(moveView);
                            getScreenWidthHeight(true);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float disX = event.getRawX() - lastX;
                            float disY = event.getRawY() - lastY;
                            x += disX;
                            y += disY;
                            // The left edge may go up to RADIUS past the screen, and the right
                            // limit is screenW for the window's left edge. The top may go RADIUS
                            // plus the status bar height above zero. There is no bottom limit.
                            if (x < -PathView.RADIUS) {
                                x = -PathView.RADIUS;
                            } else if (x > screenW) {
                                x = screenW;
                            }

                            if (y < -PathView.RADIUS - UiUtil.getStatusBarHeight(Myapp.mContext)) {
                                y = -PathView.RADIUS - UiUtil.getStatusBarHeight(Myapp.mContext);
                            }

                            centerX = x + viewSize / 2;
                            centerY = y + viewSize / 2 + statusHeight;
                            params.x = (int) x;
                            params.y = (int) y;
                            manager.updateViewLayout(moveView, params);
                            // The baseline moves with each event, so the next delta is relative to
                            // this one.
                            lastX = event.getRawX();
                            lastY = event.getRawY();

                            doOnMove(centerX, centerY);
                            break;
                        case MotionEvent.ACTION_UP:
                            // A tap needs the release point to match the press point exactly; any
                            // movement, even one pixel, skips doOnTouch.
                            if (event.getRawX() == downX && event.getRawY() == downY) {
                                doOnTouch();
                            }
                            break;
                    }
                    // Consuming every event keeps the rest of the gesture coming to this listener.
                    return true;
                }
            });
        }
    }

    /**
     * Applies the same refresh, clamping and center math as a drag step, without a touch; it needs
     * params, so initParams must have run.
     */
    void set() {
        GBData.refresh(moveView);
        getScreenWidthHeight(true);
        if (x < -PathView.RADIUS) {
            x = -PathView.RADIUS;
        } else if (x > screenW) {
            x = screenW;
        }

        if (y < -PathView.RADIUS - UiUtil.getStatusBarHeight(Myapp.mContext)) {
            y = -PathView.RADIUS - UiUtil.getStatusBarHeight(Myapp.mContext);
        }

        centerX = x + viewSize / 2;
        centerY = y + viewSize / 2 + statusHeight;
        params.x = (int) x;
        params.y = (int) y;
        manager.updateViewLayout(moveView, params);
        doOnMove(centerX, centerY);
    }

    /**
     * Hooks for subclasses; both defaults do nothing.
     */
    public void doOnMove(float x, float y) {

    }

    public void doOnTouch() {

    }

    public void removeView() {
        if (manager != null && moveView != null && !haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }

    protected void setUpVirtualDisplay() {
        // Without a MediaProjection, nothing is rebuilt and GBData.reader keeps its current value.
        if (Myapp.mMediaProjection != null) {
            // The display and reader of an earlier set-up are let go first.
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            if (GBData.reader != null) {
                GBData.reader.close();
            }
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // Sized to the full real display. With a maximum of one image, only the newest frame
            // is held.
            ImageReader reader = ImageReader.newInstance(metrics.widthPixels, metrics.heightPixels, PixelFormat.RGBA_8888, 1);
            //通过 MediaProjection 的 createVirtualDisplay() 创建
            Surface surface = reader.getSurface();
            // AUTO_MIRROR makes the virtual display show the default display's content, which is
            // rendered into the reader's surface.
            virtualDisplay = Myapp.mMediaProjection.createVirtualDisplay("ScreenCapture", metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, DisplayManager
                    .VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);

            // The new reader is published only after the virtual display that feeds it exists.
            GBData.reader = reader;
        }
    }
}
