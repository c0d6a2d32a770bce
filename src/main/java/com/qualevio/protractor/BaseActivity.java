/*
 * Shared base for the app's screens: back() closes the current screen, and setFullScreen adds or
 * clears the window's full-screen flag for subclasses that hide or show the status bar.
 */
package com.qualevio.protractor;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

    /**
     * The top bar's return button calls this through android:onClick="back".
     */
    public void back(View view) {
        finish();
    }

    protected void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
