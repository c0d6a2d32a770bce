/*
 * Shows a picture under a DrawView protractor, reports the measured angle, and lets the user
 * replace the picture with a camera shot or a gallery pick and recolour it with a GPUImage filter.
 * onCreate restores the pending camera file, reads saved settings and builds the views, the
 * DrawView and the size bar. Camera and gallery clicks pass a permission check before starting an
 * external activity, and onActivityResult loads the returned file into both mBitmap and the
 * DrawView. mBitmap is the shared source that setMirror filters through gpuImage, and the tone bar
 * then re-renders that filter through mFilterAdjuster. Panel position, regular mode and the guide
 * flag persist in Myapp.mSettings.
 */
package com.qualevio.protractor.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.mycamera.GPUImageFilterTools;
import com.qualevio.protractor.util.PermissionUtil;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.util.UriPathConvert;
import com.qualevio.protractor.view.DrawView;
import com.qualevio.protractor.view.MirrorPopWindow;
import com.qualevio.protractor.view.MyToast;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class LoupePictureActivity extends BaseActivity implements View.OnClickListener,
		DrawView.PicCallback, MirrorPopWindow.MirrorCallback {
	/**
	 * Settings key for relativePosition: 0 keeps the settings panel at the parent bottom, 1 puts
	 * it below top_layout.
	 */
	private static final String RP_KEY = "relativeposition";
	/**
	 * Settings key for DrawView's regular mode, read with a default of true.
	 */
	private static final String REGULAR_MODE_KEY = "regular_mode_key";
	/**
	 * Bundle key under which tempFile survives recreation while the camera app is open.
	 */
	private static final String TEMP_FILE_KEY = "temp_file";
	RelativeLayout setting_layout;
	ImageView set_position;
	RelativeLayout.LayoutParams relativeLP;
	private int relativePosition=0;
	private TextView degree, radian, sangle, sradian, fangle, fradian;
	Bitmap mBitmap;
	/**
	 * decimalFormat shows radians to at most two decimals without trailing zeros, so 1.5 stays
	 * "1.5". degreeFormat does the same with one decimal for degrees.
	 */
	DecimalFormat decimalFormat,degreeFormat,format;
	TextView seek_zoom_size;
	ImageView top_right_img2;
	SeekBar sizeSeekbar;// 设置大小的seekbar
	/**
	 * halfW and widthCell map the size bar to a radius: radius = progress * widthCell + halfW, so
	 * each step adds one hundredth of the layout width.
	 */
	float halfW;
	float widthCell;
	RelativeLayout picture_layout;
	DrawView drawView;
	int picLayoutWidth, picLayoutHeight;// 图层的宽、高
	ImageView camera, gallery;
	GPUImage gpuImage ;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

	private SeekBar mSeekBar ;
	private TextView tone_size;
	private ImageView tone_img;
	/**
	 * 使用照相机拍照获取图片
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 11;
	private File tempFile;
	private static final int PHOTO_SELECT_PIC = 14;
	/**
	 * Cycles through 0, 90, 180 and 270 on each rotate click and is passed to DrawView.
	 */
	float currRotation = 0;
	private MyToast myToast;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may outlast this instance; the next one reads the photo from here.
		outState.putSerializable(TEMP_FILE_KEY, tempFile);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the working bitmap and the DrawView's content when the activity goes away.
		UiUtil.clearBmp(mBitmap);
		if (drawView != null) {
			drawView.clear();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.picture_layout);
		gpuImage = new GPUImage(this);
		// A camera result may reach a new instance, so the file the camera was told to write is
		// restored here before any result arrives.
		if (savedInstanceState != null) {
			tempFile = (File) savedInstanceState.getSerializable(TEMP_FILE_KEY);
		}
		myToast = new MyToast(this);
		// Order matters: initData supplies relativePosition and the layout size to initView and
		// initDrawView, and initSeekView reads drawView.radius, so the DrawView must exist first.
		initData();
		initView();
		initDrawView();
		initSeekView();
		setGuide();
	}

	/**
	 * 初始化一些公共数据
	 */
	private void initData() {
		relativePosition = Myapp.mSettings.getInt(RP_KEY, 0);
		decimalFormat = new DecimalFormat("#.##");
		degreeFormat = new DecimalFormat("#.#");
		format = new DecimalFormat("0.0");
		picLayoutWidth = Myapp.getmSWidth();
		// The drawing area is the screen height less 44 dp.
		picLayoutHeight = Myapp.getmSHeight() - UiUtil.dp2px(this, 44);
		// picLayoutWidth / 2 is integer division, so a width of 1081 gives halfW = 540.
		halfW = picLayoutWidth / 2;
		widthCell = (float) picLayoutWidth / 100;
	}

	/**
	 * 初始化整个view
	 */
	private void initView() {
		findViewById(R.id.top_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.top_title))
				.setText(R.string.protractor2);
		ImageView top_left_img = findViewById(R.id.top_left_img);
		top_left_img.setVisibility(View.VISIBLE);
		top_left_img.setOnClickListener(this);
		ImageView top_left_img1 = findViewById(R.id.top_left_img1);
		top_left_img1.setVisibility(View.VISIBLE);
		top_left_img1.setOnClickListener(this);
		setting_layout = findViewById(R.id.setting_layout);
		relativeLP = (RelativeLayout.LayoutParams)setting_layout.getLayoutParams();
		set_position = findViewById(R.id.set_position);
		set_position.setOnClickListener(this);
		// Only position 1 needs changes here; position 0 keeps the layout params as inflated.
		if (relativePosition == 1) {
			set_position.setImageResource(R.drawable.set_pos_down);
			relativeLP.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLP.addRule(RelativeLayout.BELOW, R.id.top_layout);
			setting_layout.setLayoutParams(relativeLP);

		}
		picture_layout = findViewById(R.id.picture_layout);
		camera = findViewById(R.id.camera);
		gallery = findViewById(R.id.gallery);
		camera.setOnClickListener(this);
		gallery.setOnClickListener(this);
		degree = findViewById(R.id.degree);
		radian = findViewById(R.id.radian);
		sangle = findViewById(R.id.sangle);
		sradian = findViewById(R.id.sradian);
		fangle = findViewById(R.id.fangle);
		fradian = findViewById(R.id.fradian);
		ImageView top_right_img = findViewById(R.id.top_right_img);
		top_right_img.setVisibility(View.VISIBLE);
		top_right_img.setImageResource(R.drawable.icon_camera);
		top_right_img.setOnClickListener(this);
		ImageView top_right_img1 = findViewById(R.id.top_right_img1);
		top_right_img1.setVisibility(View.VISIBLE);
		top_right_img1.setImageResource(R.drawable.icon_gallery);
		top_right_img1.setOnClickListener(this);
		top_right_img2 = findViewById(R.id.top_right_img2);
		top_right_img2.setVisibility(View.VISIBLE);
		top_right_img2.setImageResource(R.drawable.icon_mirror_black);
		top_right_img2.setOnClickListener(this);
		mSeekBar = findViewById(R.id.tone_seekbar);
		// Set before the listener is attached, so the starting value of 20 triggers no filter
		// adjustment.
		mSeekBar.setProgress(20);
		mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
		tone_size = findViewById(R.id.tone_size);
		tone_img = findViewById(R.id.tone_img);
	}

	private void initDrawView() {

		// The default picture stays in mBitmap as the filter source, while DrawView gets a mutable
		// ARGB_8888 copy. If decoding fails, DrawView is built with null.
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.pick_default);

		if (UiUtil.isBitmapNotNull(mBitmap)) {
			drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight,
					mBitmap.copy(Bitmap.Config.ARGB_8888, true));
		}else{
			drawView = new DrawView(this, this, picLayoutWidth, picLayoutHeight,
					null);
		}
		drawView.setRegularMode(Myapp.mSettings.getBoolean(REGULAR_MODE_KEY,
				true));
		// Clears the container so the DrawView is its only child.
		picture_layout.removeAllViews();
		picture_layout.addView(drawView);

	}

	private void initSeekView() {
		sizeSeekbar = findViewById(R.id.set_seekbar_size);
		// This progress maps back to a radius equal to the layout width. For a width of 1080:
		// (1080 - 540) / 10.8 = 50, and 50 * 10.8 + 540 = 1080. It is set before the listener, so
		// the label shows DrawView's own radius rather than one computed here.
		int seek = (int) ((picLayoutWidth - halfW) / widthCell);
		sizeSeekbar.setProgress(seek);
		seek_zoom_size = findViewById(R.id.seek_zoom_size);
		seek_zoom_size.setText("" + drawView.radius);
		sizeSeekbar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// The bottom margin grows with the bar as 4 + 0.08 * progress dp, so
						// progress 50 gives 8 dp. invalidate redraws with the new radius and
						// margin.
						drawView.setRadius((int) (progress * widthCell + halfW));
						drawView.bottomMargin = UiUtil.dp2px(
								LoupePictureActivity.this, 4 + 0.08f
										* progress);
						seek_zoom_size.setText("" + drawView.radius);
						drawView.invalidate();

					}
				});
	}

	// 第一次进入显示引导页
	private void setGuide() {
		final View guide_layout = findViewById(R.id.guide_layout);
		// The guide shows until it is tapped once. The flag is then committed so it never shows
		// again.
		if (!Myapp.mSettings.getBoolean("picture_guide_key", false)) {
			guide_layout.setVisibility(View.VISIBLE);
			guide_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					guide_layout.setVisibility(View.GONE);
					Myapp.mSettings.edit()
							.putBoolean("picture_guide_key", true)
							.commit();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.set_position:
				// Toggles between 0 and 1 and saves the value before moving the panel.
				if (relativePosition == 0) {
					relativePosition = 1;
				} else {
					relativePosition = 0;
				}
				Myapp.mSettings.edit().putInt(RP_KEY,
						relativePosition)
						.commit();
				if (relativePosition == 0) {
					// The opposite rule is removed first, because keeping both BELOW and
					// ALIGN_PARENT_BOTTOM would stretch the panel between them.
					relativeLP.removeRule(RelativeLayout.BELOW);
					relativeLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					setting_layout.setLayoutParams(relativeLP);
					set_position.setImageResource(R.drawable.set_pos_up);
				} else {
					relativeLP.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					relativeLP.addRule(RelativeLayout.BELOW, R.id.top_layout);
					setting_layout.setLayoutParams(relativeLP);
					set_position.setImageResource(R.drawable.set_pos_down);

				}
				break;
			case R.id.top_left_img:
				// A full turn in 90-degree steps; after 270 it returns to 0.
				if (currRotation == 0) {
					currRotation = 90;
				} else if (currRotation == 90) {
					currRotation = 180;
				} else if (currRotation == 180) {
					currRotation = 270;
				} else if (currRotation == 270) {
					currRotation = 0;
				}
				drawView.setCurrRotation(currRotation);
				break;
			case R.id.top_left_img1:
				if (drawView != null) {
					// Flips the mode, saves the new value and names it in a toast.
					drawView.setRegularMode(!drawView.isRegularMode());
					Myapp.mSettings.edit()
							.putBoolean(REGULAR_MODE_KEY,
									drawView.isRegularMode()).commit();
					if (drawView.isRegularMode()) {
						Toast.makeText(this, R.string.regular_mode,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.regular_mode1,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// The header icon and the in-layout button share one path.
			case R.id.top_right_img:
			case R.id.camera:
				initPermission();
				break;
			case R.id.top_right_img1:
			case R.id.gallery:
				initGalleryPermission();
				break;
			case R.id.top_right_img2:
				// selectPos lets the popup start from the last chosen mirror, and setMirror stores
				// the new choice back.
				new MirrorPopWindow(this,selectPos, this).show(top_right_img2);
				break;
		}

	}

	private void initPermission() {
		// Below Android M, permissions are granted at install, so capture starts at once.
		// Otherwise capture starts only when PermissionUtil returns true, and any later grant
		// arrives in onRequestPermissionsResult with code 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionUtil.initPermission(LoupePictureActivity.this,
					R.string.permission_reason1, Manifest.permission.CAMERA, 0)) {
				startCapture();
			}
		} else {
			startCapture();
		}
	}

	private void initGalleryPermission() {
		// Same pattern for storage access, with request code 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (PermissionUtil.initPermission(LoupePictureActivity.this,
					R.string.permission_reason2,
					Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
				startSelectPic();
			}
		} else {
			startSelectPic();
		}
	}

	private void startSelectPic() {
		Intent intent = new Intent();
		// Asks for any image through ACTION_GET_CONTENT. The picked item is read from the result's
		// data Uri, not from the FileProvider Uri given here.
		intent.setDataAndType(FileProvider.getUriForFile(this, "com.qualevio.protractor.fileprovider", new File(getFilesDir(), "images/default.jpg")),
				"image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("crop", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_SELECT_PIC);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request codes 0 and 1 must match those passed in initPermission and initGalleryPermission.
		if (requestCode == 0) {
			if (PermissionUtil.hasAllPermissionsGranted(grantResults)) {
				startCapture();
			} else {
				Toast.makeText(this, R.string.create_camera_failed1,
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 1) {
			if (PermissionUtil.hasAllPermissionsGranted(grantResults)) {
				startSelectPic();
			} else {
				Toast.makeText(this, R.string.sdcard_per_str, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 打开系统相机
	 */
	public void startCapture() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			tempFile = new File(getPhotoFilePath());
			capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(capture, PHOTO_REQUEST_TAKEPHOTO);
		}else{
			Intent capture2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(getFilesDir(), "images");
			file.mkdirs();
			tempFile = new File(file, "default.jpg");
			capture2.putExtra(MediaStore.EXTRA_OUTPUT,
					FileProvider.getUriForFile(this, "com.qualevio.protractor.fileprovider", tempFile));
			capture2.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(capture2, PHOTO_REQUEST_TAKEPHOTO);
		}


	}

	private String getPhotoFilePath() {
		Date date = new Date(System.currentTimeMillis());
		// The name is "IMG_" followed by the date and time to the second, so two shots in the same
		// second share one file.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String picPath = UiUtil.getSdPath(this)
				+ "/protractor/camera/";
		File f = new File(picPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return new StringBuffer(picPath).append(dateFormat.format(date))
				.append(".jpg").toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks leave the current picture as it is.
		if (resultCode != RESULT_OK) {
			return;
		}
		String picPath = null;
		switch (requestCode) {

			case PHOTO_REQUEST_TAKEPHOTO:
				// tempFile is set just before the camera starts and kept in the saved state; when
				// it is null the result is dropped.
				if (tempFile != null) {
					picPath = tempFile.getAbsolutePath();
					setImgToCanvas(picPath);
				}
				break;
			case PHOTO_SELECT_PIC:
				if (data != null) {
					Uri uri = data.getData();
					try {
						// Turns the returned Uri into a file path. An exception or an empty path
						// leaves the picture unchanged.
						picPath = UriPathConvert.getPath(LoupePictureActivity.this, uri);
						if (!UiUtil.isStringNull(picPath)) {

							setImgToCanvas(picPath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}

	}

	private void setImgToCanvas(String picPath) {
		// If the file can't be decoded, a toast is shown and the current picture is kept.
		Bitmap bitmap1 = UiUtil.getBitmap(picPath);
		if (UiUtil.isBitmapNotNull(bitmap1)) {
			UiUtil.clearBmp(mBitmap);
			// setMirror always filters mBitmap, so replacing it here makes later filters start
			// from this picture rather than from what DrawView shows. The previous mBitmap is
			// released first, and GPUImage, which the tone bar renders from, gets the new one.
			mBitmap = UiUtil.copy(this, bitmap1, false);
			gpuImage.setImage(mBitmap);
			// DrawView shows the decoded bitmap itself, while mBitmap holds the separate copy used
			// as the filter source.
			drawView.setImgToCanvas(bitmap1);
		} else {
			Toast.makeText(this, R.string.get_pic_failed,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void result(float f, double v) {
		// The defaults are 3.14 and 6.28 as formatted, and they are what is shown if parsing the
		// rounded text fails.
		String rs = decimalFormat.format(v), sradianS = decimalFormat
				.format(3.14), fradianS = decimalFormat.format(6.28);
		try {
			// The supplement and full-turn radians are taken from the already rounded text and
			// from 3.14 and 6.28, not from Math.PI. For v = 1.5708 the rows show 1.57, 1.57 and
			// 4.71. The text is parsed back with the same locale's format that wrote it.
			sradianS = decimalFormat.format(3.14
					- decimalFormat.parse(rs).floatValue());
			fradianS = decimalFormat.format(6.28
					- decimalFormat.parse(rs).floatValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		String f1 = degreeFormat.format(f), s = degreeFormat
				.format(180 - f), f2 = degreeFormat.format(360 - f);
		degree.setText(getString(R.string.protractor_text0, f1));
		radian.setText(rs);

		sangle.setText(getString(R.string.protractor_text0, s));
		sradian.setText(sradianS);

		fangle.setText(getString(R.string.protractor_text0, f2));
		fradian.setText(fradianS);
	}

	@Override
	public void refreshView(int i) {
	}

	@Override
	public void refreshRotate(float f) {
		// Shows the rotation value f in a toast over the picture while DrawView rotates.
		// dismissRotate hides it once DrawView is done.
		if(myToast!=null && picture_layout!=null){
			myToast.update(picture_layout, f);
		}
	}

	@Override
	public void dismissRotate() {
		if(myToast!=null && myToast.isShowing()){
			myToast.dismiss();
		}
	}
	/**
	 * Index of the mirror chosen in MirrorPopWindow, passed back into it on the next open.
	 */
	private int selectPos  = 0;
	private GPUImageFilter mNoImageFilter = new GPUImageFilter();
	/**
	 * Starts as a plain GPUImageFilter until setMirror supplies a chosen one.
	 */
	private GPUImageFilter mCurrentImageFilter = mNoImageFilter;

	@Override
	public void setMirror(GPUImageFilter imageFilter, String mirrorName,int selectPos) {
		this.selectPos = selectPos;
		mCurrentImageFilter = imageFilter;
		Log.i("xcf","-----------mBitmap:"+mBitmap);
		gpuImage.setImage(mBitmap);
		gpuImage.setFilter(mCurrentImageFilter);
		mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mCurrentImageFilter);
		int visible = mFilterAdjuster.canAdjust()?View.VISIBLE:View.GONE;
		mSeekBar.setVisibility(visible);
		tone_size.setVisibility(visible);
		tone_img.setVisibility(visible);
		Log.i("xcf","------gpuImage------"+gpuImage);
		Log.i("xcf","------getBitmapWithFilterApplied------"+gpuImage.getBitmapWithFilterApplied());
		drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
	}
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Each progress change re-renders the whole filtered bitmap into DrawView, even with no
		// adjuster, in which case gpuImage's current filter is rendered unchanged. The label shows
		// the raw progress value.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (mFilterAdjuster != null) {
				mFilterAdjuster.adjust(progress);
			}
			drawView.setImgToCanvas(gpuImage.getBitmapWithFilterApplied());
			tone_size.setText(progress+"");
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	};
}
