/*
 * Fixed paths for picture files, plus folder creation.
 */
package com.qualevio.protractor.util;

import android.content.Context;

import java.io.File;

/**
 * Files of the camera and crop screens.
 */
public class FileUtil {

    /**
     * Where the OCR camera writes its picture, in the app's files dir.
     */
    public static File getSaveFile(Context context) {
        // The name is fixed, so each new picture replaces the last one.
        return new File(context.getFilesDir(), "pic.jpg");
    }

    /**
     * mkdirs also creates every missing parent and does nothing when the folder exists.
     */
    public static void mkDirs(String path) {
        new File(path).mkdirs();
    }
}
