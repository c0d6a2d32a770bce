/*
 * Sends an image file or a text to one fixed app by naming its component in an ACTION_SEND intent.
 * The four public methods pick the app and the content type. send then checks that the app's
 * package is installed; if it is not, send shows the matching not-installed string and starts
 * nothing.
 */
package com.qualevio.protractor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.qualevio.protractor.R;

import java.io.File;

/**
 * Hands an image or a text to QQ or WeChat with ACTION_SEND.
 */
public class ShareUtil {

    /**
     * These are explicit components: setComponent makes the intent go to this activity alone, with
     * no chooser.
     */
    private static final ComponentName QQ = new ComponentName("com.tencent.mobileqq",
            "com.tencent.mobileqq.activity.JumpActivity");
    private static final ComponentName WECHAT = new ComponentName("com.tencent.mm",
            "com.tencent.mm.ui.tools.ShareImgUI");

    public static void shareForQQ(Context context, String path) {
        shareImage(context, QQ, R.string.qq_not_installed, path);
    }

    public static void shareForWechat(Context context, String path) {
        shareImage(context, WECHAT, R.string.wechat_not_installed, path);
    }

    public static void shareForQQText(Context context, String text) {
        shareText(context, QQ, R.string.qq_not_installed, text);
    }

    public static void shareForWechatText(Context context, String text) {
        shareText(context, WECHAT, R.string.wechat_not_installed, text);
    }

    private static void shareImage(Context context, ComponentName app, int notInstalled, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The file goes out as a FileProvider7 Uri, which is a content Uri on Android N and later.
        // The read grant lets the receiving app open it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(context, app, notInstalled, intent);
    }

    private static void shareText(Context context, ComponentName app, int notInstalled, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(context, app, notInstalled, intent);
    }

    private static void send(Context context, ComponentName app, int notInstalled, Intent intent) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent; its result
            // is not used.
            context.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
            return;
        }
        // The component is set only after the check, so startActivity is never called for a
        // missing app.
        intent.setComponent(app);
        context.startActivity(intent);
    }
}
