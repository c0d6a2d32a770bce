/*
 * Renders an activity's decor view into a bitmap, paints the latest Robolectric dialog on top when
 * one is showing, and writes the picture out as a PNG.
 */
package com.qualevio.protractor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a screen shows, with a dialog over it, as target/screens/NAME.png. The test class
 * needs @GraphicsMode(NATIVE) for a real picture.
 */
public final class Screens {

    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogRoot = dialog.getWindow().getDecorView();
            // A dialog that was never laid out reports width 0, so it is measured within the
            // screen size and laid out at the origin before drawing.
            if (dialogRoot.getWidth() == 0) {
                dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
                dialogRoot.layout(0, 0, dialogRoot.getMeasuredWidth(), dialogRoot.getMeasuredHeight());
            }
            // Translucent black dims the screen behind the dialog.
            canvas.drawColor(0x88000000);
            canvas.save();
            // This centres the dialog: a 1080-wide screen and an 800-wide dialog give an x offset
            // of 140. save and restore limit the shift to the dialog.
            canvas.translate((root.getWidth() - dialogRoot.getWidth()) / 2f, (root.getHeight() - dialogRoot.getHeight()) / 2f);
            dialogRoot.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
