/*
 * Drives OCRActivity end to end. A picture arrives by path extra, by gallery pick followed by a
 * crop, or from the camera screen, and the recognised text must land in the ocr_get_text editor.
 * Every route ends in awaitRecognition, which waits for the progress dialog shown while
 * recognition runs. copyPicture writes the test resource wherever a picture is expected.
 * openWithoutPath covers a launch with no path, where a gallery picker starts at once; the
 * remaining tests check copy, share, text size and the picture toggle.
 */
package com.qualevio.protractor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.qualevio.protractor.R;
import com.qualevio.protractor.util.FileUtil;
import com.qualevio.protractor.util.UiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * OCRActivity with the OCR SDK replacement, which runs the host's Tesseract on a printed picture
 * (src/test/resources/ocr_text.png). Legacy graphics mode: the native bitmap decoder needs java.io
 * opened to Robolectric on this JDK.
 */
@RunWith(RobolectricTestRunner.class)
public class OCRActivityTest {

    /**
     * The exact text expected from recognising the test picture, line breaks included.
     */
    private static final String TEXT = "HELLO WORLD\n文字识别 2024\n";

    /** Copies the test picture (480x150, TEXT printed black on white) to file. */
    private static File copyPicture(File file) throws Exception {
        // mkdirs creates missing parent folders, such as the protractor/pic folder of the crop
        // output.
        file.getParentFile().mkdirs();
        try (InputStream in = OCRActivityTest.class.getResourceAsStream("/ocr_text.png");
             FileOutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KiB chunks until read returns −1 at end of stream; try-with-resources
            // closes both streams, even on failure.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    private static InputStream open(File file) {
        // Turns the checked exception into an error so the method fits the resolver's input-stream
        // supplier lambda.
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main thread run until the progress dialog has closed (recognition answered). */
    private static void awaitRecognition() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("progress dialog shows", dialog.isShowing());
        // Up to 600 rounds of 50 ms, about 30 s. The sleep lets the background recognition
        // advance, and each idle runs what it posted to the main thread, such as the dismissal.
        for (int i = 0; i < 600 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs anything posted around the dismissal before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("progress dialog closed", dialog.isShowing());
    }

    private static String editor(Activity activity) {
        return ((TextView) activity.findViewById(R.id.ocr_get_text)).getText().toString();
    }

    /** Started without a path, the picker is the first thing the screen starts. */
    private static OCRActivity openWithoutPath() {
        OCRActivity activity = Robolectric.buildActivity(OCRActivity.class).setup().get();
        // The picker is asserted and then cleared, so later getNextStartedActivity calls see only
        // intents from the test's own actions.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    @Test
    public void pathExtraShowsPictureAndRecognisedLines() throws Exception {
        File picture = copyPicture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "print.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OCRActivity.class)
                .putExtra("path", picture.getAbsolutePath());
        OCRActivity activity = Robolectric.buildActivity(OCRActivity.class, intent).setup().get();
        // The progress dialog is already showing when setup returns.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // One simulated second lets the picture load into ocrImageView before its bitmap width,
        // 480 like the test picture, is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(480, activity.ocrImageView.mDrawBitmap.getWidth());
        awaitRecognition();
        assertEquals(TEXT, editor(activity));
    }

    @Test
    public void pickedPictureGoesToCropAndCropIsRecognised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OCRActivity activity = Robolectric.buildActivity(OCRActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The picker targets the external images collection.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());

        Uri picked = Uri.fromFile(copyPicture(new File(app.getFilesDir(), "picked.png")));
        // A file URI for the copied picture comes back as the result data, and the activity starts
        // a crop on that same URI.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());

        // The crop app writes its picture to the output it was given; the host's resolver hands
        // it back (the provider's own stream needs java.io opened to Robolectric on this JDK).
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped copy goes under the sd path's protractor/pic folder, named by the output
        // URI's last segment, and the resolver is told to serve the output URI from that file.
        File cropped = copyPicture(new File(UiUtil.getSdPath(app) + "/protractor/pic/" + out.getLastPathSegment()));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(out, () -> open(cropped));
        // The crop result carries no data Intent; the activity reads the picture from the output
        // URI it chose.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        awaitRecognition();
        assertEquals(TEXT, editor(activity));
    }

    @Test
    public void cameraAsksPermissionThenItsPictureIsRecognised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OCRActivity activity = openWithoutPath();
        ShadowActivity shadow = shadowOf(activity);
        View camera = activity.findViewById(R.id.top_right_img);

        // Without the permission the click only requests CAMERA. The shadow records the request as
        // a started ACTION_REQUEST_PERMISSIONS intent, and nothing else is started.
        camera.performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertNull(shadow.getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same click starts the SDK's CameraActivity with
        // outputFilePath set to the file FileUtil.getSaveFile names.
        camera.performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), capture.intent.getComponent().getClassName());
        String output = capture.intent.getStringExtra("outputFilePath");
        assertEquals(FileUtil.getSaveFile(app).getAbsolutePath(), output);

        copyPicture(new File(output));
        // Result OK with no data: recognition reads the picture written at the output path.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        awaitRecognition();
        assertEquals(TEXT, editor(activity));
    }

    @Test
    public void failedRecognitionStillClosesDialogAndLeavesEditorEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OCRActivity activity = openWithoutPath();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.top_right_img).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();

        // RESULT_OK without a picture at the output path: the SDK answers an error message.
        FileUtil.getSaveFile(app).delete();
        // Even on this error the dialog must close, and the editor stays empty.
        shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
        awaitRecognition();
        assertEquals("", editor(activity));
    }

    @Test
    public void copyAndShareTheTextOrSayThereIsNone() {
        OCRActivity activity = openWithoutPath();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        TextView text = activity.findViewById(R.id.ocr_get_text);
        View copy = activity.findViewById(R.id.ocr_copy);
        View share = activity.findViewById(R.id.ocr_share);

        // Mixed scripts and a line break check that the text is copied and shared unchanged.
        text.setText("第一行\nline 2");
        copy.performClick();
        assertEquals("第一行\nline 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.ocr_copy_toast), ShadowToast.getTextOfLatestToast());
        share.performClick();
        // Share puts an ACTION_SEND, with the text in EXTRA_TEXT, inside a chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("第一行\nline 2", send.getStringExtra(Intent.EXTRA_TEXT));

        text.setText("");
        // With empty text, copy leaves the clipboard as it was and toasts ocr_copy_toast1; share
        // toasts ocr_copy_toast2 and starts nothing.
        copy.performClick();
        assertEquals(activity.getString(R.string.ocr_copy_toast1), ShadowToast.getTextOfLatestToast());
        assertEquals("第一行\nline 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share.performClick();
        assertEquals(activity.getString(R.string.ocr_copy_toast2), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void textSizeStepsByOnePixelAndCheckTogglesPicture() {
        OCRActivity activity = openWithoutPath();
        TextView text = activity.findViewById(R.id.ocr_get_text);
        TextView size = activity.findViewById(R.id.text_size);
        // getTextSize is in pixels, truncated to int here. Each minus or plus click steps it by
        // one, and the size label shows the new value.
        int start = (int) text.getTextSize();
        assertEquals("" + start, size.getText().toString());

        activity.findViewById(R.id.text_size_jian).performClick();
        assertEquals(start - 1, (int) text.getTextSize());
        assertEquals("" + (start - 1), size.getText().toString());
        activity.findViewById(R.id.text_size_jia).performClick();
        activity.findViewById(R.id.text_size_jia).performClick();
        assertEquals(start + 1, (int) text.getTextSize());
        assertEquals("" + (start + 1), size.getText().toString());

        View check = activity.findViewById(R.id.ocr_check);
        // The check toggles the picture area: first visible with a positive height and the blue
        // icon, then gone with height 0 and the black icon.
        check.performClick();
        assertEquals(View.VISIBLE, activity.ocrImageView.getVisibility());
        assertTrue(activity.ocr_img_root.getLayoutParams().height > 0);
        assertEquals(R.drawable.ocr_check_blue,
                shadowOf(activity.ocr_check_image.getDrawable()).getCreatedFromResId());
        check.performClick();
        assertEquals(View.GONE, activity.ocrImageView.getVisibility());
        assertEquals(0, activity.ocr_img_root.getLayoutParams().height);
        assertEquals(R.drawable.ocr_check_black,
                shadowOf(activity.ocr_check_image.getDrawable()).getCreatedFromResId());
    }
}
