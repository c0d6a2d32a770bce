/*
 * Turns files into Uris another app may open, such as ShareUtil's share intents, and turns Uris
 * handed back into files that can be read.
 */
package com.qualevio.protractor.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uris for files handed to other apps, and files for Uris handed back.
 */
public class FileProvider7 {

    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.qualevio.protractor.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /**
     * A file holding the Uri's content: the file itself for a file Uri, else a copy in the
     * cache dir.
     */
    public static File uriToFileApiQ(Context context, Uri uri) throws IOException {
        // A file Uri already names a path, so nothing is copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // A content Uri may have no file behind it, so its bytes are copied. The copy is named by
        // the current time in millis plus .jpg, whatever the content is.
        File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
