/*
 * Small helpers shared by the screens: unit conversions rounded to the nearest pixel, system bar
 * sizes, null-or-empty checks, and bitmap creation, sampling and recycling. It also sets up the
 * agreement text, whose two links open pages in SimpleWebView.
 */
package com.qualevio.protractor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.SimpleWebView;

import java.util.List;

/**
 * Screen units, bitmaps, paths and small view helpers.
 */
public class UiUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        // Same rounding, but scaledDensity also follows the user's font size setting.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        // The inverse of dp2px, with the same rounding: 28 px at density 2.75 is 10.18, plus 0.5
        // gives 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getSdPath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The UMENG_CHANNEL meta-data of the manifest, or null.
     */
    public static String getChannelName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, and that case also returns
            // null. A value that is not a string likewise yields null.
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The width the view asks for, also for a view not yet laid out.
     */
    public static int getWidth(View view) {
        // UNSPECIFIED passed as a whole spec means size 0 with no limit, so the view reports the
        // width it wants. This replaces the view's measured size until the next layout pass.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    public static boolean isStringNull(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isListNull(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isBitmapNotNull(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    public static void clearBmp(Bitmap bitmap) {
        if (isBitmapNotNull(bitmap)) {
            // A null or already recycled bitmap is skipped, so repeated calls do nothing.
            bitmap.recycle();
        }
    }

    public static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A mutable copy; the source is recycled when recycleSource is true.
     */
    public static Bitmap copy(Context context, Bitmap bitmap, boolean recycleSource) {
        // The copy has to be made before the source may be recycled below, so these two steps
        // cannot swap. context is not used.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycleSource) {
            clearBmp(bitmap);
        }
        return copy;
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file, sampled down by powers of two until it fits within width x height.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, with no pixels
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while one more halving still leaves both sides at least the target.
        // For 4000x3000 into 1000x1000 it stops at 2, giving 2000x1500, since 3000/4 = 750 is
        // below 1000.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Shows the agreement text with the user agreement and the privacy policy as links.
     */
    public static void setTextClick(Activity activity, TextView textView) {
        String text = activity.getString(R.string.protoco_text);
        SpannableString span = new SpannableString(text);
        // Each link text must occur in the agreement text, and only its first occurrence becomes
        // clickable.
        setLink(activity, span, text, activity.getString(R.string.user_protoco),
                "http://docs.example/protractor_user.html");
        setLink(activity, span, text, activity.getString(R.string.secret_protoco),
                "http://docs.example/protractor_secret.html");
        textView.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void setLink(final Activity activity, SpannableString span, String text, String link,
                                final String url) {
        // indexOf is -1 when link is missing, and setSpan rejects that range.
        int start = text.indexOf(link);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The page opens inside the app through SimpleWebView, which gets the address in
                // the url extra.
                Intent intent = new Intent(activity, SimpleWebView.class);
                intent.putExtra("url", url);
                activity.startActivity(intent);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
