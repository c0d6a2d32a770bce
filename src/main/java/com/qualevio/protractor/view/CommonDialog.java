/*
 * A dialog frame with a title bar above a content area. Each constructor that takes a theme, or
 * the default one, inflates common_dialog, keeps its title view and content layout, and sets a
 * default title text. The content view setter puts that frame in the window and adds the caller's
 * view to the content layout. The title setters can then change the title or hide it.
 */
package com.qualevio.protractor.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.util.UiUtil;

/**
 *  * 通用Dialog
 */
public class CommonDialog extends Dialog {

	private static final String TAG = "CommonDialog";
	private TextView title;
	protected View contentView;
	protected LinearLayout contentLayout;
	private Context mContext;
	private LayoutInflater inflater;

	protected CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public CommonDialog(Context context, int theme) {
		super(context, theme);
		commonOperate(context);
	}

	public CommonDialog(Context context) {
		super(context, R.style.theme_dialog_alert);
		commonOperate(context);
	}

	/**
	 * Must run before any title or content call, because those use the views found here.
	 */
	private void commonOperate(Context context) {
		mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		// The layout is inflated with no parent; it is attached to the window only when
		// setContentView runs.
		contentView = inflater.inflate(R.layout.common_dialog, null);
		title = contentView.findViewById(R.id.common_title);
		title.setText(R.string.toast_str);
		contentLayout = contentView.findViewById(R.id.common_content);
	}

	private void setBackground() {
		contentLayout.setBackgroundResource(R.drawable.white_corner);
	}

	public void setHeaderViewBackGround(int color){
		title.setBackgroundColor(color);
	}

	@Override
	public void setTitle(int resId) {
		// Zero hides the title bar. -1 keeps the current text and leaves the bar shown. Any other
		// id replaces the text.
		if (resId == 0) {
			title.setVisibility(View.GONE);
		} else if (resId != -1) {
			title.setText(resId);
		}
	}

	public void setTitleSize(int size){
		title.setTextSize(size);
	}

	public void setTitle(String text) {
		// A string that UiUtil.isStringNull treats as empty hides the title bar instead of showing
		// blank text.
		if (UiUtil.isStringNull(text)) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(text);
		}
	}

	@Override
	public void setContentView(View view) {
		// The frame becomes the window content, and the caller's view goes inside its content
		// layout, so the title bar is kept. Each call appends one more view to that layout.
		super.setContentView(contentView);

		contentLayout.addView(view);
	}

}
