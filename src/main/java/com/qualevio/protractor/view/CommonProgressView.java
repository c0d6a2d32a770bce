package com.qualevio.protractor.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.protractor.R;

/**
 *  * 进度条
 */
public class CommonProgressView {

	public static final int PROGRESS_KEY = 1000;
	private static CommonDialog mProgressDialog;
	/**
	 * Counts progress dialogs shown and not yet dismissed. A new one is built only while this is
	 * 0.
	 */
	private static int progressControl = 0;

	//限制三十秒
	public static void showProgressDialog(Context context, Handler handler, int msgId) {
		try {
			if(progressControl != 0) {
				return ;
			}
			mProgressDialog = new CommonDialog(context);
			mProgressDialog.setTitle(0);
			View view = LinearLayout.inflate(context, R.layout.window_layout, null);
			TextView message = view.findViewById(R.id.progress_message);
			if (msgId != 0) {
				message.setText(msgId);
			}
			// Set before show. A dismiss, including a cancel by back key or outside touch, lowers
			// the count and lets the next call show again.
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					progressControl -= 1;
					mProgressDialog = null;
				}
			});
			mProgressDialog.setContentView(view);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(true);
			if(progressControl == 0) {
				progressControl += 1;
				if(handler != null) {
					// After 30 s the handler receives PROGRESS_KEY. Acting on it is up to the
					// handler's owner.
					handler.sendEmptyMessageDelayed(PROGRESS_KEY, 1000 * 30);
				}
				mProgressDialog.show();
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller gets no signal. No dialog stays up,
			// so the count goes back to 0 and the next call may show one.
			e.printStackTrace();
			progressControl = 0;
		}

	}

	public static void dismissProgressDialog(){
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				// The reference is also cleared by the dismiss listener, as after a cancel.
				mProgressDialog = null;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}
