/*
 * Stand-in for the Baidu OCR UI's camera screen (com.baidu.ocr.ui.camera.CameraActivity), a
 * device's capture screen that is not served here. A plain stand-in: it takes no picture and
 * closes with RESULT_CANCELED when left; the caller's "outputFilePath" stays as it was.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("相机（替身：此处无相机）");
        setContentView(text);
        setResult(RESULT_CANCELED);
    }
}
