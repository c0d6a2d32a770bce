/*
 * Runs a legacy Camera preview on this SurfaceView and exposes controls for it: switching front
 * and back cameras, torch, zoom, autofocus, freezing the preview and capturing a JPEG. Surface
 * callbacks drive the lifecycle: the camera opens when the surface is created and is released when
 * it is destroyed. A successful open also installs a per-frame callback that forwards the raw
 * preview bytes and the preview size to PreCallback. If a capture fails, the camera is closed and
 * reopened; if opening fails, it is released and a toast is shown. savePicture writes temp.jpg
 * through MediaStore on Android 10 and later, or into a folder on external storage before that,
 * then reports a file path to RealOcrCallback.
 */
package com.qualevio.protractor.view;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.minterface.RealOcrCallback;
import com.qualevio.protractor.util.FileProvider7;
import com.qualevio.protractor.util.FileUtil;
import com.qualevio.protractor.util.UiUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PreSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int ROTATE_DEGREE = 90;
    public SurfaceHolder holder = null;
    private Camera mCamera;
    /**
     * Receives frames and view refreshes; it may be null, and each use here checks for that first.
     */
    private PreCallback preCallback;
    /**
     * Chooses which camera openCamera opens; change flips it between back and front.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Both preview fields are overwritten by getSimpleRateSize on each openCamera.
     */
    private int previewWidth = 720;
    private int previewHeight = 720;
    /**
     * Used for toasts and for the content resolver in MyPictureCallback.
     */
    private Context context;


    /**
     * The constructors used by layout inflation leave preCallback null until setPreCallback is
     * called.
     */
    public PreSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        common(context);
    }

    public PreSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        common(context);
    }

    public PreSurfaceView(Context context, PreCallback preCallback) {
        super(context);
        this.preCallback = preCallback;
        common(context);
    }

    public PreCallback getPreCallback() {
        return preCallback;
    }

    public void setPreCallback(PreCallback preCallback) {
        this.preCallback = preCallback;
    }

    private void common(Context context) {
        this.context = context;
        // Registers for surface events; the camera is not opened until surfaceCreated.
        holder = getHolder();
        holder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        openCamera();
        // refreshSeekbar runs even if openCamera failed; in that case getMaxZoom and getZoom
        // return 0 through their null checks.
        if (preCallback != null) {
            preCallback.refreshSeekbar();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (preCallback != null) {
            // Reports the surface's new size only; the camera preview size is not changed here.
            preCallback.refreshWH(width, height);
        }

        Log.i("xcf", "-----surfaceChanged-----width:" + width + ",height:" + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releases the camera whenever the surface goes away; a later surfaceCreated opens it
        // again.
        closeCamera();
    }

    public void change() {
        // Releases the current camera before opening the one with the flipped id.
        cameraId = (cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        closeCamera();
        openCamera();
    }

    /**
     * True while the preview is frozen by ka(); the next ka() call restarts the camera and clears
     * the flag.
     */
    boolean haveKa = false;

    /**
     * Toggles a freeze. The first call takes a picture with no callbacks, which stops the preview
     * on its last frame, and returns true. The second call reopens the camera and returns false.
     * If takePicture throws, the camera is restarted and false is returned. With no camera open,
     * the current flag is returned unchanged.
     */
    public boolean ka() {
        if (mCamera != null) {
            if (!haveKa) {
                try {
                    mCamera.takePicture(null, null, null);
                    haveKa = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    closeCamera();
                    openCamera();
                }
            } else {
                closeCamera();
                openCamera();
                haveKa = false;
            }
        }
        return haveKa;
    }

    /**
     * Captures a full JPEG and hands it to a new MyPictureCallback. If takePicture throws, the
     * camera is restarted and realOcrCallback is never called. Nothing happens when no camera is
     * open.
     */
    public void savePicture(RealOcrCallback realOcrCallback) {
        if (mCamera != null) {
            try {
                mCamera.takePicture(null, null, new MyPictureCallback(realOcrCallback));
            } catch (Exception e) {
                e.printStackTrace();
                closeCamera();
                openCamera();
            }
        }
    }

    /**
     * Decodes the JPEG bytes and writes them to temp.jpg in the camera folder, replacing any
     * earlier file, then shows a toast; write failures are only logged.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() { // 定义一个PictureCallback接口来保存图片。
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length); // 对数据进行处理，返回一个Bitmap对象。

            String path = UiUtil.getSdPath(Myapp.mContext) + "/protractor/camera/";
            FileUtil.mkDirs(path);
            File file = new File(path, "temp.jpg");
            try {
                file.createNewFile();
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos); // 对图片进行压缩。
                bos.flush();
                bos.close();
                Toast.makeText(Myapp.mContext, "图像保存成功", Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Toggles between torch and off by reading the current flash mode. It returns the requested
     * new state even if setParameters throws, and false when no camera is open.
     */
    public boolean optFlashLight() {
        boolean flashOpen = false;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            String mode = parameters.getFlashMode();
            if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
                //开着
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flashOpen = false;
            } else {
                //关着
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                flashOpen = true;
            }

            try {
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return flashOpen;
    }

    /**
     * Steps in order: acquire the camera, read its parameters, record a preview size, attach the
     * surface, install the frame callback, start the preview, then run one autofocus pass. Any
     * exception releases the camera and shows a toast, leaving mCamera null so the other methods
     * do nothing.
     */
    public void openCamera() {
        try {
            // 打开摄像头
            mCamera = Camera.open(cameraId);

            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                // A failed getParameters shows its own message and returns early, leaving the
                // camera open but not previewing.
                Toast.makeText(context, R.string.create_camera_failed6, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (parameters == null) {
                return;
            }

            // Only records the chosen size in previewWidth and previewHeight; these parameters are
            // not written back to the camera here.
            getSimpleRateSize(parameters);

            // The surface is attached before startPreview so the frames have somewhere to display.
            mCamera.setPreviewDisplay(holder);
            setPreviewCallback(true);
            //开启预览
            mCamera.startPreview();
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            Toast.makeText(context, R.string.create_camera_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one autofocus pass and logs whether it succeeded.
     */
    public void setAutoFocus() {
        if (mCamera != null) {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.i("xcf", "---------onAutoFocus--------success:" + success);
                }
            });
        }
    }


    /**
     * 选择一个较为合适的分辨率
     *
     * @param parameters 相机参数
     */
    private void getSimpleRateSize(Camera.Parameters parameters) {
        // The target is screen height over width, while candidates are camera width over height,
        // so a portrait screen is matched against landscape sizes. Example: a 1080x1920 screen
        // gives 1.78, which 1280x720 (1.78) matches.
        float rate = Myapp.getmSHeight() * 1.0f / Myapp.getmSWidth();
        float tempRate = 100;
        int tempW = 1280, tempH = 720;

        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < sizes.size(); i++) {
            // The first size is taken unconditionally, even if narrower than 500. A later size
            // replaces it only if it is wider than 500 and strictly closer in ratio, so ties keep
            // the earlier size. An empty list keeps the 1280x720 default.
            if (i == 0) {
                tempRate = sizes.get(i).width * 1.0f / sizes.get(i).height;
                tempW = sizes.get(i).width;
                tempH = sizes.get(i).height;
            } else {
                float sizeRate = sizes.get(i).width * 1.0f / sizes.get(i).height;
                if (sizes.get(i).width > 500 && Math.abs(sizeRate - rate) < Math.abs(tempRate - rate)) {
                    tempRate = sizeRate;
                    tempW = sizes.get(i).width;
                    tempH = sizes.get(i).height;
                }
            }
        }
        Log.i("xcf", "------------->rate:" + rate + ",tempRate:" + tempRate + ",tempW:" + tempW + ",tempH:" + tempH);
        previewWidth = tempW;
        previewHeight = tempH;
    }

    /**
     * Takes the first square preview size, or the last listed size if none is square, then applies
     * it to the camera. When UiUtil.isListNull is true, the current field values are applied as
     * they are.
     */
    private void findSupportSize(Camera.Parameters parameters) {
        //先查询一下相机摄像头支持预览的尺寸：
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (!UiUtil.isListNull(sizes)) {
            int i = 0;
            for (i = 0; i < sizes.size(); i++) {
                //选择一个 尺寸大小相等的即可。
                if (sizes.get(i).width == sizes.get(i).height) {
                    previewWidth = sizes.get(i).width;
                    previewHeight = sizes.get(i).height;
                    break;
                }
            }
            // i equals the list size only when the loop finished without a break, meaning no
            // square size exists.
            if (i == sizes.size()) {
                previewWidth = sizes.get(sizes.size() - 1).width;
                previewHeight = sizes.get(sizes.size() - 1).height;
            }
        }

        //相机支持的
        parameters.setPreviewSize(previewWidth, previewHeight);
        mCamera.setParameters(parameters);
    }

    private void closeCamera() {
        // The frame callback is removed before stopping and releasing, so no frame callbacks come
        // after release. A second call finds mCamera null and does nothing.
        if (mCamera != null) {
            setPreviewCallback(false);
            mCamera.stopPreview();//停止预览
            mCamera.release();//释放相机资源
            mCamera = null;
        }
    }

    /**
     * Frames reach preCallback only if it is set when each frame arrives. The size is read from
     * the current parameters on every frame; if that read fails, a toast is shown and that frame
     * is dropped.
     */
    public void setPreviewCallback(boolean need) {
        if (mCamera != null) {
            if (need) {
                mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        if (preCallback != null) {
                            Camera.Parameters parameters = null;
                            try {
                                parameters = mCamera.getParameters();
                            } catch (Exception e) {
                                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                            if (parameters != null) {
                                Camera.Size size = parameters.getPreviewSize();

                                preCallback.onPreviewFrame(data, size.width, size.height);
                            }
                        }
                    }
                });
            } else {
                mCamera.setPreviewCallback(null);
            }
        }
    }

    public int getMaxZoom() {
        // Returns 0 when no camera is open or the parameters cannot be read.
        int max = 0;
        if (mCamera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
                if (parameters != null) {
                    max = parameters.getMaxZoom();
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return max;
    }

    public int getZoom() {
        int z = 0;
        if (mCamera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
                if (parameters != null) {
                    z = parameters.getZoom();
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        return z;
    }

    /**
     * 设置缩放级别
     *
     * @param zl 缩放级别
     * @return 0:成功
     * 1：相机没有打开
     * 2：取不到Paramaters或不支持缩放
     * 3：设置缩放失败
     */
    public int setZoom(int zl) {
        int result = 0;
        if (mCamera != null) {
            Camera.Parameters parameters = null;
            try {
                parameters = mCamera.getParameters();
            } catch (Exception e) {
                Toast.makeText(context, R.string.create_camera_failed5, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            if (parameters != null) {
                if (parameters.isZoomSupported()) {
                    try {
                        int maxZ = parameters.getMaxZoom();
                        // A maximum zoom of 0 is reported as unsupported. zl is passed on without
                        // a range check, and any exception from setZoom or setParameters yields 3.
                        if (maxZ == 0) {
                            result = 2;
                        } else {
                            parameters.setZoom(zl);
                            mCamera.setParameters(parameters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = 3;
                    }
                } else {
                    result = 2;
                }
            } else {
                result = 2;
            }
        } else {
            result = 1;
        }
        return result;
    }


    /**
     * Implemented by the owner of this view to receive preview frames with their width and height,
     * a seekbar refresh after each surface creation, and new surface sizes.
     */
    public interface PreCallback {
        void onPreviewFrame(byte[] data, int width, int height);

        void refreshView();

        void refreshSeekbar();

        void refreshWH(int width, int height);
    }


    /**
     * A new instance is made per capture, so each savePicture call reports to its own
     * RealOcrCallback.
     */
    class MyPictureCallback implements Camera.PictureCallback {
        RealOcrCallback realOcrCallback;

        MyPictureCallback(RealOcrCallback realOcrCallback) {
            this.realOcrCallback = realOcrCallback;
        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // From Android 10 the image goes through MediaStore, and the returned Uri is turned
            // back into a File to get a path. Earlier versions write straight into the camera
            // folder on external storage, replacing temp.jpg.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    Uri uri = saveBitmap(bitmap);
                    if (realOcrCallback != null) {
                        File file = FileProvider7.uriToFileApiQ(context, uri);
                        realOcrCallback.ocrPath(file.getAbsolutePath());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                String fileName = UiUtil.getSdPath(Myapp.mContext) + "/protractor/camera/";
                FileUtil.mkDirs(fileName);
                fileName += "temp.jpg";
                File file = new File(fileName);
                try {
                    file.createNewFile();
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos); // 对图片进行压缩。
                    bos.flush();
                    bos.close();
                    // ocrPath is called only after the stream is flushed and closed; an
                    // IOException skips the callback.
                    if (realOcrCallback != null) {
                        realOcrCallback.ocrPath(fileName);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Inserts a new MediaStore image row named temp.jpg, then writes the JPEG through that
         * row's output stream. If the insert returns no Uri, nothing is written and null is
         * returned.
         */
        private Uri saveBitmap(Bitmap bm) throws IOException {
            ContentResolver resolver = context.getContentResolver();

            ContentValues contentValues = new ContentValues();
            //设置文件名
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "temp.jpg");
            //设置文件类型
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            if (uri != null) {
                OutputStream fos = resolver.openOutputStream(uri);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            }
            return uri;
        }
    }
}
