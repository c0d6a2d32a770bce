/*
 * Floating loupe control. It is an overlay window whose center is sampled from the captured screen
 * into a PathView as it moves, and a tap on it opens LoupeScreenActivity. In the constructor,
 * super reads the screen, initView inflates and sizes the layout, centers it and sets up capture,
 * then initParams adds the window. Half a second later, set refreshes the capture and samples
 * under the center once without a touch.
 */
package com.qualevio.protractor.screenpick;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.LoupeScreenActivity;
import com.qualevio.protractor.util.UiUtil;

public class ControlBean extends BaseBean implements View.OnClickListener {

    ControlCallback callback;

    int color;

    public interface ControlCallback {
        void stopSelfService();
    }

    public ControlBean(Context context, LayoutInflater inflater, WindowManager manager, ControlCallback callback) {
        // These arguments are evaluated before super runs, so they use the static sizes left by an
        // earlier instance, or 0 the first time; initView overwrites x and y.
        super(context, inflater, manager, screenW / 2, screenH / 2);
        this.callback = callback;

        initView();
        initParams(false);

        // After 500 ms, set refreshes the capture and samples the color under the window's center.
        touchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                set();
            }
        }, 500);
    }

    private void initView() {
        RelativeLayout controlView = (RelativeLayout) inflater.inflate(R.layout.control_layout, null);
        // The measured width also serves as the height when computing the center, so the center
        // math assumes a square view.
        int width = UiUtil.getWidth(controlView);
        viewSize = width;
        // Centers the window. Example: screenW 1080 and width 300 give x = 390.
        x = screenW / 2 - width / 2f;
        y = screenH / 2 - width / 2f;

        screen_zoom = controlView.findViewById(R.id.screen_zoom);
        // The zoom view is RADIUS times 7/3 on each side. The width uses float math and the height
        // uses double math, and each is cast to int.
        screen_zoom.getLayoutParams().width = (int) (PathView.RADIUS * 7f / 3);
        screen_zoom.getLayoutParams().height = (int) (PathView.RADIUS * 7d / 3);

        touchView = controlView;
        moveView = controlView;

        // Capture must exist before refresh, which returns early when the reader is null.
        setUpVirtualDisplay();
        GBData.refresh(moveView);
    }

    @Override
    public void doOnMove(float x, float y) {
        // GBData.getColor returns -1 on every path shown, so color becomes -1. The call's effect
        // is drawing the area around (x, y) into screen_zoom.
        color = GBData.getColor(moveView, screen_zoom, (int) x, (int) y);
    }

    @Override
    public void doOnTouch() {
        Intent loupeScreen = new Intent(context, LoupeScreenActivity.class);
        // Starting an activity from a non-activity context such as a service requires
        // FLAG_ACTIVITY_NEW_TASK.
        loupeScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(loupeScreen);
    }

    public void clearView() {
        removeView();
    }

    @Override
    public void removeView() {
        if (manager != null && moveView != null && !haveRemove) {
            manager.removeView(moveView);
            haveRemove = true;
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void dismiss() {
        // Unlike removeView, this neither checks nor sets haveRemove.
        if (manager != null && moveView != null) {
            manager.removeView(moveView);
        }
    }
}
