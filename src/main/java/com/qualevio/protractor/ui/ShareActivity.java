/*
 * Shows a bottom-anchored share sheet whose grid lists the two targets in shareImgRes. The caller
 * passes a title string resource, an image path, a share-image flag and a text through the extras
 * keyed by the public constants. Tapping a target hands either the image path or the text to the
 * matching ShareUtil method and then closes the sheet.
 */
package com.qualevio.protractor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.util.ShareUtil;
import com.qualevio.protractor.util.UiUtil;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{

    /**
     * A value of 0 means no title extra was given, and the layout's own title text is kept.
     */
    private int titleStr = 0;
    /**
     * Rows of {drawable, string} resources. Grid position equals row index, and onItemClick's
     * cases 0 and 1 rely on this order.
     */
    int[][] shareImgRes;
    private LayoutInflater inflater;
    TextView shareTitleView;
    private String shareText;
    private String imgPath;
    /**
     * Images are shared unless the caller passes false, in which case shareText is sent instead of
     * imgPath.
     */
    private boolean isShareImg = true;

    public static final String TITLE_KEY = "title";
    public static final String PATH_KEY = "path";
    public static final String SHARE_IMG_KEY = "share_img";
    public static final String SHARE_TEXT_KEY = "share_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set up before setContentView: full width, 200dp high, placed at the
        // bottom, with the decor view's padding removed so the sheet reaches the edges.
        setWindow();
        setContentView(R.layout.share_pop_layout);

        imgPath = getIntent().getStringExtra(PATH_KEY);
        titleStr = getIntent().getIntExtra(TITLE_KEY,0);
        isShareImg = getIntent().getBooleanExtra(SHARE_IMG_KEY,true);
        shareText = getIntent().getStringExtra(SHARE_TEXT_KEY);

        shareImgRes = new int[][]{
                {R.drawable.share_qq,R.string.share_qq_str},
                {R.drawable.share_wechat,R.string.share_wechat_str},
        };

        setView();
    }

    private void setWindow(){
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = UiUtil.dp2px(this,200);
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    private void setView(){
        inflater = LayoutInflater.from(this);
        GridView gridView = findViewById(R.id.share_girdview);
        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(this);

        shareTitleView = findViewById(R.id.share_text);
        if (titleStr != 0){
            shareTitleView.setText(titleStr);
        }
        View close = findViewById(R.id.share_close);
        close.setOnClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the first row of shareImgRes and position 1 the second. Each case finishes
        // right after handing off, and any other position is ignored.
        switch (position){
            case 0:
                if (isShareImg){
                    ShareUtil.shareForQQ(this,imgPath);
                }else{
                    ShareUtil.shareForQQText(this,shareText);
                }
                finish();
                break;
            case 1:
                if (isShareImg){
                    ShareUtil.shareForWechat(this,imgPath);
                }else{
                    ShareUtil.shareForWechatText(this,shareText);
                }
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_close){
            onBackPressed();
        }
    }

    /**
     * Back only finishes the activity, the same action the close button takes.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    class ShareAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shareImgRes.length;
        }

        @Override
        public Object getItem(int position) {
            return shareImgRes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new item view is inflated for every call, and convertView is not reused.
            View view = inflater.inflate(R.layout.image_text_vertical,null);
            ImageView imageView = view.findViewById(R.id.item_image);
            TextView textView = view.findViewById(R.id.item_text);
            // This bounds check keeps getView from indexing past shareImgRes.
            if (position < shareImgRes.length){
                imageView.setImageResource(shareImgRes[position][0]);
                textView.setText(shareImgRes[position][1]);
            }
            return view;
        }
    }
}
