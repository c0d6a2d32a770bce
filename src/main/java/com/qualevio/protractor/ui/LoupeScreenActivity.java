/*
 * Settings screen for a floating screen loupe run by FloatService. With overlay permission, the
 * open button asks for screen-capture consent through MediaProjectionManager, stores the granted
 * MediaProjection in Myapp and starts the service, or stops the service when FloatService.isStart
 * is set. Two seek bars write the loupe radius and magnification straight into PathView's static
 * fields, and while the service runs each release sends it a new start.
 */
package com.qualevio.protractor.ui;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.screenpick.FloatService;
import com.qualevio.protractor.screenpick.PathView;
import com.qualevio.protractor.util.AccessibilityUtil;
import com.qualevio.protractor.util.UiUtil;

import java.text.DecimalFormat;

public class LoupeScreenActivity extends BaseActivity implements View.OnClickListener {
	ImageView slipbtn;
	TextView open;
	TextView seek_zoom_size, seek_zoom_rate;
	SeekBar sizeSeekbar, rateSeekbar;
	DecimalFormat format;
	private MediaProjectionManager mMediaProjectionManager;
	/**
	 * Request code that onActivityResult matches for the screen-capture consent.
	 */
	private static final int REQUEST_MEDIA_PROJECTION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_layout);
		format = new DecimalFormat("0.0");
		initView();

	}

	private void initView() {
		((TextView) findViewById(R.id.top_title)).setText(R.string.screen_protractor);
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		findViewById(R.id.xuanfu_layout).setOnClickListener(this);
		slipbtn = findViewById(R.id.slipbtn);
		open = findViewById(R.id.open);
		open.setOnClickListener(this);
		if (FloatService.isStart) {
			open.setText(R.string.close_btn_str);
		} else {
			open.setText(R.string.open_btn_str);
		}
		sizeSeekbar = findViewById(R.id.set_seekbar_size);
		// Progress is the radius in dp minus 50, so 0 means a 50 dp radius; the size text shows
		// the diameter in pixels.
		sizeSeekbar.setProgress(UiUtil.px2dp(Myapp.mContext, PathView.RADIUS) - 50);
		seek_zoom_size = findViewById(R.id.seek_zoom_size);
		seek_zoom_size.setText("" + PathView.RADIUS * 2);
		rateSeekbar = findViewById(R.id.set_seekbar_rate);
		// Inverse of the rate mapping below: factor 2.0 gives progress round(1.5 * 10) = 15.
		rateSeekbar.setProgress(Math.round((PathView.factor - 0.5f) * 10));
		seek_zoom_rate = findViewById(R.id.seek_zoom_rate);
		seek_zoom_rate.setText(format.format(PathView.factor));
		sizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress plus 50 dp is converted to pixels, e.g. progress 30 gives an 80 dp
				// radius.
				PathView.RADIUS = UiUtil.dp2px(Myapp.mContext, progress + 50);
				seek_zoom_size.setText("" + PathView.RADIUS * 2);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Only a running service gets the new start; otherwise the values wait in PathView
				// for the next launch.
				if (FloatService.isStart) {
					startService(new Intent(LoupeScreenActivity.this, FloatService.class));
				}
			}
		});
		rateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Magnification is 0.5 plus a tenth per step, e.g. 15 gives 2.0.
				PathView.factor = 0.5f + progress * 1f / 10;
				seek_zoom_rate.setText(format.format(PathView.factor));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (FloatService.isStart) {
					startService(new Intent(LoupeScreenActivity.this, FloatService.class));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		setXuanfuOpen();
	}

	private void setXuanfuOpen() {
		// On each resume, the switch icon shows the overlay permission state 800 ms later.
		slipbtn.postDelayed(new Runnable() {
			public void run() {
				if (AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
					slipbtn.setImageResource(R.drawable.change_on);
				} else {
					slipbtn.setImageResource(R.drawable.change_off);
				}
			}
		}, 800);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.xuanfu_layout:
				// Without overlay permission this opens the request; with it, a toast is shown.
				if (!AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
					AccessibilityUtil.applyOverlays(LoupeScreenActivity.this);
				} else {
					Toast.makeText(LoupeScreenActivity.this, R.string.have_xuanfu, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.open:
				// Starting or stopping requires overlay permission; otherwise only a toast is
				// shown.
				if (AccessibilityUtil.checkOverlaysPermission(LoupeScreenActivity.this)) {
					if (!FloatService.isStart) {
						mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
						// The user's answer comes back in onActivityResult under
						// REQUEST_MEDIA_PROJECTION.
						startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
					} else {
						stopService(new Intent(LoupeScreenActivity.this, FloatService.class));
						open.setText(R.string.open_btn_str);
					}
				} else {
					Toast.makeText(LoupeScreenActivity.this, R.string.xuanfu_jiepin, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_MEDIA_PROJECTION) {
			if (resultCode == RESULT_OK) {
				//获取截屏的Mediaprojection实例
				// A recreated screen has no manager yet, so it is fetched again here.
				mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
				// The projection is kept in Myapp.mMediaProjection before the service starts; a
				// refusal leaves the service unstarted.
				Myapp.mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
				startLoupe();
			}
		}
	}

	private void startLoupe() {
		startService(new Intent(LoupeScreenActivity.this, FloatService.class));
		// The label turns to close right after the start request.
		open.setText(R.string.close_btn_str);
	}

	private void jumpHome() {
		// Opens the home screen in a new task.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}
}
