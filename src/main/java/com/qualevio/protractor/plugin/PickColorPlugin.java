/*
 * Shows a small popup above a touch point on a drawing view, tinting its icon with the bitmap
 * color under that point and reporting the color to a callback. startPickColor opens the popup at
 * the stored point, which starts at the screen center. getColorMode is then fed each touch event:
 * it clamps the sample position, reads the pixel, and on down or move repositions the popup and
 * reports the color; on up it dismisses the popup. The popup, its icon and the window offset of
 * the drawing view are static fields, so every instance shares them. Update calls show when no
 * popup exists, so show always fills the window offset before update uses it.
 */
package com.qualevio.protractor.plugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qualevio.protractor.R;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.view.DrawView;

public class PickColorPlugin {
    Context mContext;
    PickColorCallback callback;

    /**
     * Filled by getLocationInWindow in showPickColorPopWindow; updates reuse the value from the
     * last show.
     */
    private static int[] pVLocation = new int[2]; // 画板在屏幕的坐标

    /**
     * Last popup anchor in drawing-view coordinates; the constructor sets it to the screen center
     * and getColorMode overwrites it on every event.
     */
    int x;
    int y;
    /**
     * Static icon and popup, shared across instances; the popup is null before the first show and
     * after a dismiss of a showing popup.
     */
    private static ImageView iv;
    private static PopupWindow getColorPopWindow;
    int popSize;
    DrawView drawView; // 画板布局

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * PickColorPlugin 初始化
     */
    public PickColorPlugin(Context context, PickColorCallback callback, DrawView canvasLayout, int widthPixels, int heightPixels) {
        this.mContext = context;
        this.callback = callback;
        this.drawView = canvasLayout;
        // Example: a 1080 by 1920 screen gives a starting anchor of (540, 960).
        this.x = widthPixels / 2;
        this.y = heightPixels / 2;
        // The popup is a square whose side is 120 dp converted to pixels; it is used for both
        // width and height below.
        popSize = UiUtil.dp2px(context, 120f);
    }

    public void startPickColor() {
        showPickColorPopWindow(mContext, drawView, x, y);
    }


    /**
     * x and y place the popup; rectX and rectY are the bitmap column and row sampled. They are
     * capped at width-1 and height-1 so getPixel stays in range, and values at or below 0 become
     * 1.
     */
    public void getColorMode(Bitmap mBitmap, float x, float y, float rectX, float rectY, int mode) {
        // Keeps getPixel in range; a value of 0 or below becomes 1, not 0. Example with width
        // 1080: rectX -3 becomes 1, and rectX 1080 becomes 1079.
        if (rectX <= 0) {
            rectX = 1;
        }
        if (rectX >= mBitmap.getWidth()) {
            rectX = mBitmap.getWidth() - 1;
        }
        if (rectY <= 0) {
            rectY = 1;
        }
        if (rectY >= mBitmap.getHeight()) {
            rectY = mBitmap.getHeight() - 1;
        }
        // The float coordinates are truncated to whole pixels, so 12.9 samples column 12.
        int colorInt = mBitmap.getPixel((int) rectX, (int) rectY);

        this.x = (int) x;
        this.y = (int) y;

        // Down and move both move the popup and report the color. Up only dismisses the popup.
        // Cancel and any other action change nothing beyond the stored x and y.
        switch (mode) {
            case MotionEvent.ACTION_DOWN: // 触摸按下事件
                updatePickColorPopWindow(mContext, drawView, (int) x, (int) y, colorInt);
                if (callback != null) {
                    callback.pickColor(colorInt);
                }
                break;
            case MotionEvent.ACTION_MOVE: // 触摸移动事件
                updatePickColorPopWindow(mContext, drawView, (int) x, (int) y, colorInt);
                if (callback != null) {
                    callback.pickColor(colorInt);
                }
                break;
            case MotionEvent.ACTION_UP: // 触摸抬起事件
                dismissPickColorPopWindow();
                break;
            case MotionEvent.ACTION_CANCEL: // 触摸事件取消
                break;
        }
    }

    private void showPickColorPopWindow(Context context, DrawView view, int x, int y) {
        // Converts view coordinates into window coordinates for showAtLocation and for later
        // updates.
        view.getLocationInWindow(pVLocation);

        View getColorView = LayoutInflater.from(context).inflate(R.layout.get_color_pop, null);
        // 获取颜色值得图标
        iv = getColorView.findViewById(R.id.getcolor_color);

        // Any popup that is still showing is closed before the static field is replaced, so two
        // popups never stay on screen.
        dismissPickColorPopWindow();
        getColorPopWindow = new PopupWindow(getColorView, popSize, popSize, false);
        // With clipping off, the popup may extend past the screen edge when the touch is near a
        // border.
        getColorPopWindow.setClippingEnabled(false);
        // popupwindow设置不可触摸，避免popupwindow抢占掌控事件
        getColorPopWindow.setTouchable(false);
        // Centers the popup horizontally on the point and puts its bottom edge at the point.
        // Example: popup 360 px, x 540, window offset 0 gives left 360 and top y minus 360.
        x = (x - getColorPopWindow.getWidth() / 2) + pVLocation[0];

        y = (y - getColorPopWindow.getHeight()) + pVLocation[1];
        getColorPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
    }

    private void updatePickColorPopWindow(Context context, DrawView view, int x, int y, int colorInt) {
        if (getColorPopWindow != null) {
            // 计算popupwindow的显示坐标位置
            int popX = (x - getColorPopWindow.getWidth() / 2) + pVLocation[0];
            int popY = (y - getColorPopWindow.getHeight()) + pVLocation[1];
            // 用坐标点的颜色值给图标着色
            iv.setColorFilter(colorInt);
            if (getColorPopWindow.isShowing()) {
                // Width and height of -1 keep the popup's current size; only the position changes.
                getColorPopWindow.update(popX, popY, -1, -1);
            } else {
                getColorPopWindow.showAtLocation(view, Gravity.NO_GRAVITY, popX, popY);
            }
        } else {
            // No popup exists yet, so a new one is built. This call does not apply colorInt to the
            // icon; the tint comes with the next update.
            showPickColorPopWindow(context, view, x, y);
        }
    }

    public void dismissPickColorPopWindow() {
        if (getColorPopWindow != null && getColorPopWindow.isShowing()) {
            getColorPopWindow.dismiss();
            // Clearing the field makes the next update rebuild the popup through show. A popup
            // that exists but is not showing stays in the field.
            getColorPopWindow = null;
        }
    }


    /**
     * Receives the int returned by Bitmap.getPixel, which is a packed ARGB color.
     */
    public interface PickColorCallback {
        void pickColor(int colorValue);
    }
}
