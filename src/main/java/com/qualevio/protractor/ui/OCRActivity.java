/*
 * Lets the user choose a gallery image (which is then cropped) or capture one with CameraActivity,
 * shows it in an OCRImageView and sends its file path to RecognizeService, whose JSON reply is
 * turned into editable text. Control runs through onActivityResult: a gallery pick goes to
 * startCrop, which stores the crop destination in outUri, and both the crop result and the camera
 * result end in recognizeImg. When started with a "path" extra, that image is shown and recognized
 * after a one-second delay; otherwise the picker opens at once. The bottom bar shows or hides the
 * image panel and copies or shares the text, and the size buttons change the text size one pixel
 * at a time.
 */
package com.qualevio.protractor.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ad.DYInteractionAdOCR;
import com.qualevio.protractor.util.FileProvider7;
import com.qualevio.protractor.util.FileUtil;
import com.qualevio.protractor.util.PhotoUtils;
import com.qualevio.protractor.util.PermissionUtil;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.util.UriPathConvert;
import com.qualevio.protractor.view.CommonProgressView;
import com.qualevio.protractor.view.OCRImageView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCRActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Height in pixels of the image panel while it is shown. It is the smaller of 300dp and half
     * of (screen height minus 88dp), and must be set in onCreate before initView sizes the
     * OCRImageView with it.
     */
    private int imageHeight;

    OCRImageView ocrImageView;
    String ocrPath;
    LinearLayout ocr_img_root;
    EditText ocr_get_text;
    View ocr_check,ocr_copy,ocr_share;
    ImageView ocr_check_image;
    TextView ocr_check_text;
    TextView text_size;
    ImageView text_size_jia,text_size_jian;

    /**
     * 通用文字识别
     */
    private static final int REQUEST_CODE_GENERAL_BASIC = 106;
    /**
     * These request codes, together with REQUEST_CODE_GENERAL_BASIC, tell the gallery pick, the
     * crop and the camera capture apart in onActivityResult, so the three values must stay
     * distinct.
     */
    private static final int PHOTO_SELECT_PIC = 14;
    private static final int REQ_CROP = 873;

    /**
     * Text produced by the last recognition, as returned by parserJson.
     */
    String ocrString;
    /**
     * Destination of the current crop, set in startCrop before the crop activity is launched and
     * read when REQ_CROP returns; while it is null the crop result is ignored.
     */
    Uri outUri;

    private DYInteractionAdOCR dyInteractionAd;
    /**
     * Because the counter is incremented only when it is even, it moves from 0 to 1 once, so the
     * interstitial ad is loaded after the first recognition result in this activity only.
     */
    int showAdCount = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both objects are created lazily or may not exist yet, hence the null checks; the ad is
        // the last one created by initAd.
        if (ocrImageView != null){
            ocrImageView.clear();
        }
        if (dyInteractionAd != null){
            dyInteractionAd.destroyAd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_layout);

        ocrPath = getIntent().getStringExtra("path");

        // Example: on a 1080x2340 screen at density 3, 300dp is 900px and (2340 - 264) / 2 is
        // 1038, so the panel is 900px high.
        imageHeight = min(UiUtil.dp2px(Myapp.mContext, 300),(Myapp.getmSHeight() - UiUtil.dp2px(this,88))/2);
        initView();
        initBottom();
        // With no path extra there is nothing to recognize yet, so the picker opens immediately.
        if (UiUtil.isStringNull(ocrPath)){
            selectPic();
        }else{
            CommonProgressView.showProgressDialog(this,null,R.string.loading_ocr);
            // The bitmap is loaded and recognition starts one second later on the UI thread,
            // posted through the image container; the bitmap is requested at half the screen width
            // and height.
            ocr_img_root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = UiUtil.getBitmap(ocrPath,Myapp.getmSWidth()/2,Myapp.getmSHeight()/2);
                    ocrImageView.setImgToCanvas(bitmap);
                    recognizeImg(ocrPath);
                }
            },1000);
        }
    }

    /**
     * The camera icon (top_right_img) starts a capture and the gallery icon (top_right_img1) opens
     * the picker; both are routed through onClick.
     */
    private void initView(){
        TextView title = findViewById(R.id.top_title);
        title.setText(R.string.ocr_protractor);
        View back = findViewById(R.id.top_return);
        back.setVisibility(View.VISIBLE);

        ImageView menu = findViewById(R.id.top_right_img);
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(this);
        menu.setImageResource(R.drawable.icon_camera);

        ImageView menu1 = findViewById(R.id.top_right_img1);
        menu1.setVisibility(View.VISIBLE);
        menu1.setImageResource(R.drawable.icon_gallery);
        menu1.setOnClickListener(this);

        ocr_get_text = findViewById(R.id.ocr_get_text);

        ocr_img_root = findViewById(R.id.ocr_img_root);
        // The image view is built in code at full screen width by imageHeight and replaces
        // anything already in ocr_img_root. It starts hidden, so the panel stays collapsed until
        // the check button is pressed.
        ocrImageView = new OCRImageView(this, Myapp.getmSWidth(), imageHeight, null);
        ocrImageView.setVisibility(View.GONE);
        ocr_img_root.removeAllViews();
        ocr_img_root.addView(ocrImageView);

        text_size_jian = findViewById(R.id.text_size_jian);
        text_size_jia = findViewById(R.id.text_size_jia);
        text_size = findViewById(R.id.text_size);
        setTextSizeStr();
        text_size_jian.setOnClickListener(this);
        text_size_jia.setOnClickListener(this);
    }

    /**
     * getTextSize returns pixels as a float, and the cast truncates it, so 42.7 is shown as "42".
     */
    private void setTextSizeStr(){
        text_size.setText(""+(int)ocr_get_text.getTextSize());
    }

    /**
     * Each bottom button is an included layout with item_image and item_text children. The check
     * button's image and text are kept in fields because onClick recolours them on every toggle.
     */
    private void initBottom(){
        ocr_check = findViewById(R.id.ocr_check);
        ocr_check.setOnClickListener(this);
        ocr_check_image = ocr_check.findViewById(R.id.item_image);
        ocr_check_image.setImageResource(R.drawable.ocr_check_black);
        ocr_check_text = ocr_check.findViewById(R.id.item_text);
        ocr_check_text.setText(R.string.ocr_check_str);

        ocr_copy = findViewById(R.id.ocr_copy);
        ocr_copy.setOnClickListener(this);
        ((ImageView)ocr_copy.findViewById(R.id.item_image)).setImageResource(R.drawable.ocr_copy);
        ((TextView)ocr_copy.findViewById(R.id.item_text)).setText(R.string.ocr_copy_str);

        ocr_share = findViewById(R.id.ocr_share);
        ocr_share.setOnClickListener(this);
        ((ImageView)ocr_share.findViewById(R.id.item_image)).setImageResource(R.drawable.ocr_share);
        ((TextView)ocr_share.findViewById(R.id.item_text)).setText(R.string.ocr_share_str);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, crops and captures are ignored, so the current image and text stay on
        // screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_SELECT_PIC:
                    if (data != null) {
                        Uri uri = data.getData();
                        startCrop(uri);
                    }
                    break;
                case REQUEST_CODE_GENERAL_BASIC:
                    // The camera screen writes to the same FileUtil.getSaveFile path that
                    // startCapture passed as outputFilePath, so the image is read from that file
                    // and not from the returned intent.
                    String path1 = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    Bitmap bitmap = UiUtil.getBitmap(path1, Myapp.getmSWidth() / 2, Myapp.getmSHeight() / 2);
                    ocrImageView.setImgToCanvas(bitmap);
                    recognizeImg(path1);
                    break;
                // The crop writes to outUri set in startCrop; any exception shows a failure toast
                // and the screen is left unchanged.
                case REQ_CROP:
                    try {
                        if (outUri != null){
                            String realPath;
                            // From Android Q the content Uri is resolved to a file through
                            // FileProvider7.uriToFileApiQ; on older versions the Uri's path
                            // component is used directly as the file path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                       			realPath = FileProvider7.uriToFileApiQ(this, outUri).getAbsolutePath();		
                            }else{
                            	realPath = outUri.getPath();	
                            }
                            // This bitmap is decoded at full size, while the camera path and the
                            // "path" extra path request half-screen dimensions through
                            // UiUtil.getBitmap.
                            Bitmap b = BitmapFactory.decodeFile(realPath);
                            ocrImageView.setImgToCanvas(b);
                            recognizeImg(realPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.get_pic_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * The crop output is a new file named with the current time in milliseconds, without an
     * extension, under the app's protractor/pic folder on the SD path. From Q the crop intent
     * receives outUri, and on older versions it receives the plain path; 100 is passed as the last
     * argument in both cases.
     */
    private void startCrop(Uri uri) {
        UriPathConvert.getPath(this, uri);

        String realPath = UiUtil.getSdPath(this) + "/protractor/pic/";
        FileUtil.mkDirs(realPath);
        String outPath = realPath + System.currentTimeMillis();
        
       	outUri = FileProvider7.getUriForFile(this, new File(outPath));
        Intent cropIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            cropIntent = PhotoUtils.startPhotoZoom(uri,outUri,100);

        }else{
            cropIntent = PhotoUtils.startPhotoZoom(uri, outPath, 100);
        }
        startActivityForResult(cropIntent, REQ_CROP);
    }


    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_right_img:
                initPermission();
                break;
            case R.id.top_right_img1:
                selectPic();
                break;
            case R.id.ocr_check:
                // Collapsing sets the container height to 0 and hides the view with a black icon
                // and grey text; expanding restores imageHeight with a blue icon and text. Only
                // the existing LayoutParams object is changed.
                if (ocrImageView.isShown()){
                    ocr_img_root.getLayoutParams().height = UiUtil.dp2px(this,0);
                    ocrImageView.setVisibility(View.GONE);
                    ocr_check_image.setImageResource(R.drawable.ocr_check_black);
                    ocr_check_text.setTextColor(0xff333333);
                }else{
                    ocr_img_root.getLayoutParams().height = imageHeight;
                    ocrImageView.setVisibility(View.VISIBLE);
                    ocr_check_image.setImageResource(R.drawable.ocr_check_blue);
                    ocr_check_text.setTextColor(0xff0aa1ed);
                }
                break;
            case R.id.ocr_copy:
                String copyText = ocr_get_text.getText().toString();
                // An empty result leaves the clipboard unchanged and shows a different toast.
                if (!UiUtil.isStringNull(copyText)){
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("Label", copyText);
                    cmb.setPrimaryClip(clipData);
                    Toast.makeText(this,R.string.ocr_copy_toast,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this,R.string.ocr_copy_toast1,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ocr_share:
                String shareText = ocr_get_text.getText().toString();
                // The text is offered through a system chooser as plain text; with empty text only
                // a toast is shown.
                if (!UiUtil.isStringNull(shareText)){
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//切记需要使用这一行
                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                }else{
                    Toast.makeText(this,R.string.ocr_copy_toast2,Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_size_jian:
                // COMPLEX_UNIT_PX keeps the new size in the same unit that getTextSize returns, so
                // each press changes the size by exactly one pixel; no limit is applied here.
                ocr_get_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,ocr_get_text.getTextSize()-1);
                setTextSizeStr();
                break;
            case R.id.text_size_jia:
                ocr_get_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,ocr_get_text.getTextSize()+1);
                setTextSizeStr();
                break;
        }
    }

    private void initPermission(){
        // Below M the camera permission is granted at install, so capture starts directly; from M
        // it starts only when PermissionUtil.checkAndRequestPermission returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (PermissionUtil.checkAndRequestPermission(this, new String[]{Manifest.permission.CAMERA})){
                startCapture();
            }
        }else{
            startCapture();
        }
    }

    /**
     * Launches the camera screen for general text, telling it to save to FileUtil.getSaveFile; the
     * result arrives as REQUEST_CODE_GENERAL_BASIC and is read back from that file.
     */
    public void startCapture() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_CODE_GENERAL_BASIC);
    }

    private void selectPic(){
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }else{
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(FileProvider.getUriForFile(this,"com.qualevio.protractor.fileprovider",new File(getFilesDir(),"images/default.jpg")),"image/*");
        }

        startActivityForResult(intent, PHOTO_SELECT_PIC);
    }

    /**
     * Shows the progress dialog and hands the path to RecognizeService.recGeneralBasic. The
     * listener only has onResult, and that is where the text is set and the dialog dismissed.
     */
    private void recognizeImg(String path) {
        CommonProgressView.showProgressDialog(this,null,R.string.loading_ocr);
        RecognizeService.recGeneralBasic(this, path,
                new RecognizeService.ServiceListener() {
                    @Override
                    public void onResult(String result) {
                        ocrString = parserJson(result);
                        ocr_get_text.setText(ocrString);
                        CommonProgressView.dismissProgressDialog();
                        if (showAdCount%2 == 0){
                            initAd();
                            showAdCount++;
                        }
                    }
                });
    }

    /**
     * Joins the "words" value of each element of the words_result array, adding a newline after
     * each one. Example: {"words_result":[{"words":"A"},{"words":"B"}]} gives "A\nB\n". If the key
     * is missing or the array is empty, the result is "". A JSONException stops the loop but keeps
     * the lines appended before it.
     */
    private String parserJson(String json) {
        StringBuffer sb = new StringBuffer();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("words_result")) {

                JSONArray jsonArray = jsonObject.getJSONArray("words_result");

                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); ++i) {

                        JSONObject object = jsonArray.getJSONObject(i);

                        if (object.has("words")) {
                            sb.append(object.getString("words"));
                            sb.append("\n");
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * When the two values are equal, a is returned, which is the same value.
     */
    private int min(int a,int b){
        if (a>b){
            return b;
        }else{
            return a;
        }
    }

    /**
     * Each call replaces the field with a new ad object, so onDestroy only destroys the most
     * recent one.
     */
    private void initAd() {
        dyInteractionAd = new DYInteractionAdOCR();
        dyInteractionAd.loadAd(this, new Handler());
    }
}
