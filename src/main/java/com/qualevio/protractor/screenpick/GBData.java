/*
 * Keeps the latest screen frame from the shared ImageReader as a static Bitmap and serves pieces
 * of it. refresh hides the overlay view, waits 100 ms, copies the newest frame into the bitmap
 * (recreating it when the frame size changes), and then shows the view again. getColor clamps a
 * point into the bitmap, crops a RADIUS-wide square around it, and hands that square to a
 * PathView. getColorOld reads a pixel directly from a freshly acquired frame. All state is static
 * and shared with BaseBean, which replaces the reader.
 */
package com.qualevio.protractor.screenpick;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.util.Log;
import android.view.View;

import com.qualevio.protractor.util.UiUtil;

import java.nio.ByteBuffer;

public class GBData {

    /**
     * Set by BaseBean.setUpVirtualDisplay; it is null until capture has been set up.
     */
    public static ImageReader reader;
    /**
     * May be wider than the frame, by the row padding measured in pixels.
     */
    private static Bitmap bitmap;
    private static int oldwidth;
    private static int oldheight;
    private static final String TAG = "GBData";

    public static int getColor(final View moveView, PathView pathView, int x, int y) {
        // Does nothing until a frame has been copied, and returns -1 in that case.
        if (UiUtil.isBitmapNotNull(bitmap)) {
            int cx = x;
            int cy = y;
            // Clamps the center into the bitmap. Example with width 1080: x -5 becomes 0 and x
            // 1200 becomes 1079.
            if (x < 0) {
                cx = 0;
            }

            if (x > bitmap.getWidth() - 1) {
                cx = bitmap.getWidth() - 1;
            }

            if (y < 0) {
                cy = 0;
            }

            if (y > bitmap.getHeight() - 1) {
                cy = bitmap.getHeight() - 1;
            }

            if (bitmap != null) {
                // The box reaches RADIUS/2 (integer division) on each side of the center, and
                // clipBitmap trims it at the edges, so near a border the crop is smaller than the
                // full square.
                Bitmap bitmap1 = clipBitmap(bitmap, cx - PathView.RADIUS / 2, cy - PathView.RADIUS / 2, cx + PathView.RADIUS / 2, cy + PathView.RADIUS / 2);
                pathView.setBitmap(bitmap1, cx, cy);
            } else {
                refresh(moveView);
            }
        }
        return -1;
    }

    /**
     * Clamps each edge into 0 to width and 0 to height. createBitmap needs a positive size, which
     * holds when RADIUS/2 is at least 1, because cx and cy lie inside the bitmap.
     */
    private static Bitmap clipBitmap(Bitmap bitmap, int x, int y, int right, int bottom) {
        if (x < 0) {
            x = 0;
        } else if (x > bitmap.getWidth()) {
            x = bitmap.getWidth();
        }

        if (y < 0) {
            y = 0;
        } else if (y > bitmap.getHeight()) {
            y = bitmap.getHeight();
        }

        if (right < 0) {
            right = 0;
        } else if (right > bitmap.getWidth()) {
            right = bitmap.getWidth();
        }

        if (bottom < 0) {
            bottom = 0;
        } else if (bottom > bitmap.getHeight()) {
            bottom = bitmap.getHeight();
        }

        return Bitmap.createBitmap(bitmap, x, y, right - x, bottom - y);
    }


    public static void refresh(final View moveView) {
        if (reader == null) {
            return;
        }
        // The view is made transparent before the delayed read, so the frame taken 100 ms later
        // shows what lies beneath the overlay.
        moveView.setAlpha(0);
        moveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Image image = reader.acquireLatestImage();
                // With no new frame, the previous bitmap is kept and the view is shown again.
                if (image == null) {
                    moveView.setAlpha(1);
                    return;
                }
                int width = image.getWidth();
                int height = image.getHeight();
                final Image.Plane[] planes = image.getPlanes();
                final ByteBuffer buffer = planes[0].getBuffer();
                //每个像素的间距
                int pixelStride = planes[0].getPixelStride();
                //总的间距
                int rowStride = planes[0].getRowStride();
                // Row padding is in bytes. Example: width 1080, pixelStride 4 and rowStride 4352
                // give 32 bytes, so the bitmap is 1088 pixels wide and copyPixelsFromBuffer takes
                // whole rows.
                int rowPadding = rowStride - pixelStride * width;

                // The bitmap is reused unless no bitmap exists yet or the frame size changed.
                if (bitmap == null || oldwidth != width || oldheight != height) {
                    bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    oldwidth = width;
                    oldheight = height;
                }
                bitmap.copyPixelsFromBuffer(buffer);
                // The reader holds only one image, so this one must be closed before another can
                // be acquired.
                image.close();

                moveView.setAlpha(1);
            }
        }, 100);
    }

    /**
     * Samples one pixel, falling back to the last bitmap when no new frame exists. x and y are not
     * clamped, so callers must pass coordinates inside the bitmap.
     */
    public static int getColorOld(int x, int y) {
        if (reader == null) {
            Log.w(TAG, "getColor: reader is null");
            return -1;
        }
        Image image = reader.acquireLatestImage();
        if (image == null) {
            if (bitmap != null) {
                return bitmap.getPixel(x, y);
            }
            Log.w(TAG, "getColor: image is null");
            return -1;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        //每个像素的间距
        int pixelStride = planes[0].getPixelStride();
        //总的间距
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * width;

        // Unlike refresh, this creates the bitmap only once and does not react to size changes.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.copyPixelsFromBuffer(buffer);
        image.close();
        return bitmap.getPixel(x, y);
    }
}
