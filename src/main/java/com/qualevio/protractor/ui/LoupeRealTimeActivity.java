/*
 * Full-screen camera protractor: when camera permission is available (or always below Android M),
 * a PreSurfaceView is placed in preview_layout and hands frames back through onPreviewFrame to the
 * GPUImageView, which draws them through the current filter. One of two protractor views, straight
 * or circular as chosen by a saved preference, reports angles to result, which shows degrees and
 * radians with their complements to a half and a full turn. Progress bars and seek bars set window
 * brightness, camera zoom and filter strength, and a sensor manager drives the small level through
 * refreshData. Every control that needs the camera checks preView for null first.
 */
package com.qualevio.protractor.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.minterface.PosValueInterface;
import com.qualevio.protractor.minterface.ProtractorCallback;
import com.qualevio.protractor.minterface.RealOcrCallback;
import com.qualevio.protractor.mycamera.GPUImageFilterTools;
import com.qualevio.protractor.ui.gradienter.GradienterSensorManager;
import com.qualevio.protractor.ui.gradienter.SmallGradienterView;
import com.qualevio.protractor.util.PermissionUtil;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.view.MirrorPopWindow;
import com.qualevio.protractor.view.PreSurfaceView;
import com.qualevio.protractor.view.ProtractorView;
import com.qualevio.protractor.view.RealTimeDrawView;
import com.qualevio.protractor.view.VerticalProgress;

import java.text.DecimalFormat;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LoupeRealTimeActivity extends BaseActivity implements View.OnClickListener, ProtractorCallback, GradienterSensorManager.SensorCallback, PreSurfaceView.PreCallback, MirrorPopWindow.MirrorCallback {
	/**
	 * Preference key for the protractor style: true shows circleProtractor. It is read in onCreate
	 * and rewritten on each style switch in onClick.
	 */
	private static final String PROTRACTOR_STYLE_KEY = "protractor_style_key";
	private VerticalProgress dim_progress, zoom_progress, set_progress;
	private TextView dim_text, zoom_text, degree, radian, sangle, sradian, fdegree, fradian, set_text, seek_zoom_light, seek_zoom_protractor;
	boolean
			isShowCircle;
	/**
	 * Stays null until initPreView runs, so every use below is guarded.
	 */
	private PreSurfaceView preView;
	private ProtractorView protractor;
	private RealTimeDrawView circleProtractor;
	private View set_layout, seek_root;
	private LinearLayout preview_layout;
	private SmallGradienterView shuipinyi;
	private ImageView protractor_ka, realtime_flashlight, realtime_mirror;
	/**
	 * decimalFormat keeps up to two decimals for radians; degreeFormat keeps one for degrees.
	 */
	DecimalFormat decimalFormat, degreeFormat;
	int mSWidth, mSHeight;
	Window window;
	/**
	 * The window's live attributes; brightness listeners edit lp and pass it back through
	 * window.setAttributes.
	 */
	WindowManager.LayoutParams lp;
	private SeekBar set_seekbar_light, set_seekbar_protractor;
	private GradienterSensorManager manager;
	/**
	 * Null until the first filter switch, which is why the set_progress listener checks it.
	 */
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * Index of the last mirror option picked, handed back to each new MirrorPopWindow.
	 */
	int selectPos = 0;
	/**
	 * Starts as a plain GPUImageFilter so switchFilterTo has a class to compare against.
	 */
	private GPUImageFilter mCurrentImageFilter = new GPUImageFilter();
	private GPUImageView mGPUImageView;

	private void getScreenWidthHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		mSWidth = displayMetrics.widthPixels;
		mSHeight = displayMetrics.heightPixels;
		Log.i("xcf", "-------------mSWidth:" + mSWidth + ",mSHeight:" + mSHeight);
	}

	@Override
	protected void onDestroy() {
		// The manager is created in onCreate; unregistering here stops sensor callbacks after the
		// screen is gone.
		super.onDestroy();
		if (manager != null) {
			manager.unregister();
		}
	}

	@Override
	public void back(View view) {
		super.back(view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without calling super, then asks for sensor portrait on API 27 and up, as back
		// does.
		finish();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The size is read again after setFullScreen(true), so the second reading is the one kept.
		getScreenWidthHeight();
		setFullScreen(true);
		getScreenWidthHeight();
		setContentView(R.layout.protractor_realtime_layout);
		window = getWindow();
		lp = window.getAttributes();
		decimalFormat = new DecimalFormat("#.##");
		degreeFormat = new DecimalFormat("#.#");
		// Defaults to false, the straight protractor.
		isShowCircle = Myapp.mSettings.getBoolean(PROTRACTOR_STYLE_KEY, false);
		// Views must exist first: initPermission may add preView to preview_layout, and sensor
		// callbacks write into shuipinyi.
		initView();
		initPermission();
		getSensor(LoupeRealTimeActivity.this);
	}

	private void initView() {
		setImageText(
				R.id.protractor_adjust, R.drawable.protractor_adjust, R.string.protractor_adjust);
		setImageText(
				R.id.protractor_ocr, R.drawable.protractor_ocr, R.string.protractor_ocr);
		realtime_flashlight = findViewById(R.id.realtime_flashlight);
		realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
		seek_root = findViewById(R.id.seek_root);
		shuipinyi = findViewById(R.id.shuipinyi);
		preview_layout = findViewById(R.id.preview_layout);
		protractor_ka = findViewById(R.id.protractor_ka);
		set_seekbar_light = findViewById(R.id.set_seekbar_light);
		set_seekbar_protractor = findViewById(R.id.set_seekbar_protractor);
		seek_zoom_light = findViewById(R.id.seek_zoom_light);
		seek_zoom_protractor = findViewById(R.id.seek_zoom_protractor);
		mGPUImageView = findViewById(R.id.gpuimage);
		// Height over width of the app's stored screen size, e.g. 2340 by 1080 gives about 2.17;
		// refreshWH later replaces it with the preview's own width over height.
		float ratio = Myapp.getmSHeight() * 1f / Myapp.getmSWidth();
		mGPUImageView.setRatio(ratio);
		mGPUImageView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		protractor = findViewById(R.id.protractor);
		protractor.setCallback(this);
		circleProtractor = findViewById(R.id.protractor1);
		circleProtractor.setCallback(this);
		if (isShowCircle) {
			circleProtractor.setVisibility(View.VISIBLE);
			protractor.setVisibility(View.GONE);
		} else {
			circleProtractor.setVisibility(View.GONE);
			protractor.setVisibility(View.VISIBLE);
		}
		degree = findViewById(R.id.degree);
		radian = findViewById(R.id.radian);
		sangle = findViewById(R.id.sangle);
		sradian = findViewById(R.id.sradian);
		fdegree = findViewById(R.id.fdegree);
		fradian = findViewById(R.id.fradian);
		dim_text = findViewById(R.id.dim_text);
		zoom_text = findViewById(R.id.zoom_text);
		dim_progress = findViewById(R.id.dim_progress);
		zoom_progress = findViewById(R.id.zoom_progress);
		// A negative screenBrightness means the window follows the system setting, so the bar
		// starts at 20; otherwise 0.75 shows as 75.
		int progress = 20;
		if (lp.screenBrightness >= 0) {
			progress = (int) (lp.screenBrightness * 100);
		}
		dim_text.setText("" + progress);
		dim_progress.setProgress(progress);
		dim_progress.setPvInterface(new PosValueInterface() {
			@Override
			public void setValue(int mcurr) {
				dim_text.setText("" + mcurr);
				// Progress 0 to 100 maps to brightness 0 to 1, e.g. 40 gives 0.4.
				lp.screenBrightness = mcurr * 1f / 100;
				window.setAttributes(lp);
			}
		});
		zoom_text.setText("0");
		zoom_progress.setProgress(0);
		// The bar runs 0 to 1000 and is rescaled to the camera's zoom range on each change.
		zoom_progress.setMax(1000);
		zoom_progress.setPvInterface(new PosValueInterface() {
			@Override
			public void setValue(int mcurr) {
				if (preView == null) {
					return;
				}
				// Multiplying before dividing keeps integer precision: 500 with maxZoom 60 gives
				// 500*60/1000 = 30, whereas 500/1000 first would give 0.
				mcurr = mcurr * preView.getMaxZoom() / 1000;
				// A result of 0 means success and only then is the text updated; 1 and any other
				// code show two different toasts.
				int error = preView.setZoom(mcurr);
				if (error == 0) {
					zoom_text.setText("" + mcurr);
				} else if (error == 1) {
					Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
				}
			}
		});
		realtime_mirror = findViewById(R.id.realtime_mirror);
		set_layout = findViewById(R.id.set_layout);
		set_text = findViewById(R.id.set_text);
		set_progress = findViewById(R.id.set_progress);
		// Starts at 50 to match the adjust(50) done in switchFilterTo.
		set_progress.setProgress(50);
		set_progress.setPvInterface(new PosValueInterface() {
			@Override
			public void setValue(int mcurr) {
				set_text.setText("" + mcurr);
				if (mFilterAdjuster != null) {
					mFilterAdjuster.adjust(mcurr);
				}
				// Redraws once so a new strength shows even between frames.
				mGPUImageView.requestRender();
			}
		});
		set_seekbar_protractor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags zoom the camera, using the same 0 to 1000 scaling as
				// zoom_progress.
				if (preView != null && fromUser) {
					progress = progress * preView.getMaxZoom() / 1000;
					int error = preView.setZoom(progress);
					if (error == 0) {
						seek_zoom_protractor.setText("" + progress);
					} else if (error == 1) {
						Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed2, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed3, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Set before the listener is attached, so this starting value does not change the window
		// brightness.
		set_seekbar_light.setProgress(20);
		set_seekbar_light.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked here, so any progress change sets the brightness.
				lp.screenBrightness = progress * 1f / 100;
				window.setAttributes(lp);
				seek_zoom_light.setText("" + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	private void getSensor(Context context) {
		// The activity receives sensor readings through refreshData.
		manager = new GradienterSensorManager(context, this);
		manager.initSensor();
	}

	/**
	 * Each tool item holds item_image and item_text children; the activity becomes its click
	 * listener and onClick routes by the item's id.
	 */
	private void setImageText(int layoutId, int iconId, int strId) {
		View layout = findViewById(layoutId);
		layout.setOnClickListener(this);
		ImageView image = layout.findViewById(R.id.item_image);
		image.setImageResource(iconId);
		TextView text = layout.findViewById(R.id.item_text);
		text.setTextColor(Color.WHITE);
		text.setText(strId);
	}

	private void initPermission() {
		// Below API 23 camera permission is granted at install, so the preview is built at once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			initPreView();
			return;
		}
		// When this returns false no preview is built here; a request with code 0 is answered in
		// onRequestPermissionsResult.
		if (!PermissionUtil.initPermission(LoupeRealTimeActivity.this, R.string.permission_reason3, Manifest.permission.CAMERA, 0)) {
			return;
		}
		initPreView();
	}

	private void initPreView() {
		preView = new PreSurfaceView(this, this);
		// Clears any earlier preview so only one PreSurfaceView is ever in the layout.
		preview_layout.removeAllViews();
		preview_layout.addView(preView);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Another request code or any denial only shows a toast and leaves preView null.
		if (requestCode != 0 || !PermissionUtil.hasAllPermissionsGranted(grantResults)) {
			Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// On grant the screen restarts itself, so onCreate runs again and builds the preview with
		// permission in place.
		startActivity(new Intent(LoupeRealTimeActivity.this, LoupeRealTimeActivity.class));
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.realtime_change:
				// Swaps the two protractor views and saves the choice synchronously with commit,
				// so the next launch opens in the same style.
				if (protractor.isShown()) {
					protractor.setVisibility(View.GONE);
					circleProtractor.setVisibility(View.VISIBLE);
					Myapp.mSettings.edit().putBoolean(PROTRACTOR_STYLE_KEY, true).commit();
				} else {
					protractor.setVisibility(View.VISIBLE);
					circleProtractor.setVisibility(View.GONE);
					Myapp.mSettings.edit().putBoolean(PROTRACTOR_STYLE_KEY, false).commit();
				}
				break;
			case R.id.realtime_switch:
				if (preView != null) {
					preView.change();
				} else {
					Toast.makeText(LoupeRealTimeActivity.this, R.string.camera_switch_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.realtime_flashlight:
				// Flashlight, OCR and capture actions hide the adjustment panel first.
				seek_root.setVisibility(View.INVISIBLE);
				if (preView != null) {
					// The icon follows the flashlight state that optFlashLight returns.
					if (preView.optFlashLight()) {
						realtime_flashlight.setImageResource(R.drawable.flashlight_light);
					} else {
						realtime_flashlight.setImageResource(R.drawable.flashlight_dim);
					}
				} else {
					Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.protractor_adjust:
				if (seek_root.isShown()) {
					seek_root.setVisibility(View.INVISIBLE);
				} else {
					seek_root.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.protractor_ocr:
				seek_root.setVisibility(View.INVISIBLE);
				if (preView == null) {
					Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
					break;
				}
				// The saved picture's path is passed to OCRActivity with type 1.
				preView.savePicture(new RealOcrCallback() {

					@Override
					public void ocrPath(String path) {
						Intent intent = new Intent(LoupeRealTimeActivity.this, OCRActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("path", path);
						startActivity(intent);
					}
				});

				break;
			case R.id.protractor_ka:
				if (preView != null) {
					// The icon follows the state that ka returns.
					if (preView.ka()) {
						protractor_ka.setImageResource(R.drawable.protractor_ka_select);
					} else {
						protractor_ka.setImageResource(R.drawable.protractor_ka);
					}
				} else {
					Toast.makeText(LoupeRealTimeActivity.this, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.realtime_mirror:
				// The popup reports the choice back through setMirror.
				MirrorPopWindow mirrorPopWindow = new MirrorPopWindow(this, selectPos, this);
				mirrorPopWindow.show(realtime_mirror);
				break;
			default:
				break;
		}
	}

	@Override
	public void result(float angle, double radian1) {
		// Radians are rounded to two decimals first, and the complements are taken from that
		// rounded text against 3.14 and 6.28, so the shown numbers add up: 1.2345 shows as 1.23,
		// giving 1.91 and 5.05.
		String radianstr = decimalFormat.format(radian1);
		String sradianstr = decimalFormat.format(3.14);
		String fradianstr = decimalFormat.format(6.28);
		// The text is parsed back with the same locale's format that wrote it. If parsing throws,
		// the other two radian texts keep their 3.14 and 6.28 defaults.
		try {
			sradianstr = decimalFormat.format(Math.abs(3.14 - decimalFormat.parse(radianstr).floatValue()));
			fradianstr = decimalFormat.format(6.28 - decimalFormat.parse(radianstr).floatValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each degree text is formatted from the unrounded angle: 30.26 shows as 30.3, with 149.7
		// and 329.7.
		String angstr = degreeFormat.format(angle);
		String sangstr = degreeFormat.format(180 - angle);
		String fangstr = degreeFormat.format(360 - angle);
		degree.setText(getString(R.string.protractor_text0, angstr));
		radian.setText(radianstr);
		sangle.setText(getString(R.string.protractor_text0, sangstr));
		sradian.setText(sradianstr);
		fdegree.setText(getString(R.string.protractor_text0, fangstr));
		fradian.setText(fradianstr);
	}

	@Override
	public void refreshData(float x, float y, float z) {
		// The level takes z and the negated y reading and redraws at once.
		shuipinyi.setYZValue(z, -y);
		shuipinyi.invalidate();
	}

	@Override
	public void refreshWH(int mWidth, int mHeight) {
		if (mGPUImageView != null) {
			// The preview's width over height replaces the ratio set in initView.
			float ratio = mWidth * 1f / mHeight;
			mGPUImageView.setRatio(ratio);
			mGPUImageView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, int mWidth, int mHeight) {
		// Each camera frame goes to the GPUImageView, which renders it with the current filter.
		mGPUImageView.updatePreviewFrame(data, mWidth, mHeight);
	}

	@Override
	public void setMirror(GPUImageFilter filter, String mirror, int pos) {
		// The position is stored even when the filter stays the same.
		selectPos = pos;
		switchFilterTo(filter);
	}

	private void switchFilterTo(final GPUImageFilter filter) {
		// The filter is replaced only when its class differs from the current one; a null filter
		// is ignored unless the current one is null. Each new filter starts at strength 50, and
		// the strength panel shows only if the filter can be adjusted.
		if (mCurrentImageFilter == null || (filter != null && !mCurrentImageFilter.getClass().equals(filter.getClass()))) {
			mCurrentImageFilter = filter;
			mGPUImageView.setFilter(mCurrentImageFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
			set_layout.setVisibility(mFilterAdjuster.canAdjust() ? View.VISIBLE : View.GONE);
			mFilterAdjuster.adjust(50);
			set_progress.setProgress(50);
		}
		// Runs on every mirror selection, even when the filter is unchanged, once there is a camera.
		if (preView != null) {
			preView.setAutoFocus();
		}
	}

	/**
	 * Callbacks this screen takes no action on.
	 */
	@Override
	public void refreshSeekbar() {

	}

	@Override
	public void refreshView() {

	}
}
