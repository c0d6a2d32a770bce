/*
 * Shows an angle, rounded to whole degrees, in a popup centred at the top of the window that holds
 * the given view. The update method changes the text, then either refreshes the popup if it is
 * open or shows it.
 */
package com.qualevio.protractor.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualevio.protractor.R;

public class MyToast extends PopupWindow {
    TextView rotate;
    private static Context context;

    public MyToast(final Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * 初始化需要显示的view
     */
    private void initView(Context context) {
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        View view = View.inflate(context, R.layout.rotate_toast, null);
        rotate = view.findViewById(R.id.rotate);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setContentView(view);
        this.setWidth(width);
        this.setHeight(width);
        // Not focusable, so the popup does not take input focus while the reading is shown.
        this.setFocusable(false);
    }

    public void show(View btn, float num) {
        // Math.round gives the nearest whole degree, e.g. 44.6f shows as 45°.
        rotate.setText(Math.round(num)+"°");
        showAtLocation(btn, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
    }

    public void update(View btn, float num){
        rotate.setText(Math.round(num)+"°");
        if (this.isShowing()){
            this.update();
        }else {
            showAtLocation(btn, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
        }
    }
}
