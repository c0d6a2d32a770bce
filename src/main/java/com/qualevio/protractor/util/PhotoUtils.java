/*
 * Builds the intent for the system crop activity. The caller starts it and finds the cropped
 * picture at the output Uri.
 */
package com.qualevio.protractor.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Intents of the system picture crop.
 */
public class PhotoUtils {

    /**
     * The crop of uri, written to out. size goes to both aspect values, so the frame is square;
     * the output keeps the crop's own resolution.
     */
    public static Intent startPhotoZoom(Uri uri, Uri out, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop activity needs these grants to read uri and to write out when they are content
        // Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", size);
        intent.putExtra("aspectY", size);
        // false keeps the bitmap out of the result intent; the crop is written to EXTRA_OUTPUT
        // instead.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        return intent;
    }

    /**
     * As above, written to the file at outPath.
     */
    public static Intent startPhotoZoom(Uri uri, String outPath, int size) {
        return startPhotoZoom(uri, Uri.fromFile(new File(outPath)), size);
    }
}
