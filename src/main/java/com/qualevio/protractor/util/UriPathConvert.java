/*
 * Finds a file path for a picked Uri. File Uris give their path directly. Document Uris from the
 * two storage providers become a path or a media Uri. Everything else is looked up in the DATA
 * column, giving null when there is no cursor or no row.
 */
package com.qualevio.protractor.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file path behind a picked picture's Uri.
 */
public class UriPathConvert {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids have the form type:value, such as primary:DCIM/a.jpg or image:42;
            // split[1] is the part after the colon.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // For example, primary:DCIM/a.jpg becomes the external storage dir joined with
                // /DCIM/a.jpg.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // For example, image:42 becomes the media store image row 42, which the query
                // below can read.
                uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1]));
            }
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed on every path once it has been opened.
            cursor.close();
        }
    }
}
