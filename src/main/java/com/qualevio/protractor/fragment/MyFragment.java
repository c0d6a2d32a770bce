/*
 * Builds the profile screen: a header sized from the screen width, the version label, four icon
 * rows and a button that shows or hides the recommendation row. Each row is filled by
 * setImageText, which also wires its click to onClick, where rows open a web page, the
 * recommendation screen or feedback. setShowRec owns the recommendation row state and runs both
 * when the view is built and after each toggle, so the button text and row visibility follow
 * RecommendUtil. onResume and onPause report the page to MobclickAgent.
 */
package com.qualevio.protractor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.AppRecommend;
import com.qualevio.protractor.ui.FeedbackActivity;
import com.qualevio.protractor.ui.SimpleWebView;
import com.qualevio.protractor.util.RecommendUtil;
import com.qualevio.protractor.util.UiUtil;

public class MyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The recommendation row and line5 are always shown or hidden together by setShowRec.
     */
    private View recommend_layout;
    private ImageView line5;
    /**
     * Toggle button; its text is picked from two strings by the current RecommendUtil flag.
     */
    private TextView show_dismiss_rec;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        View topRoot = view.findViewById(R.id.my_top_root);
        topRoot.getLayoutParams().width = Myapp.getmSWidth();
        // Header height keeps a 441:1080 ratio to the full width, so a 1080 px screen gives
        // exactly 441 px.
        topRoot.getLayoutParams().height = Myapp.getmSWidth() * 441 / 1080;

        TextView version = view.findViewById(R.id.my_version);
        version.setText("V" + Myapp.getAppVersionName());

        setImageText(view, R.id.protoco_layout, R.drawable.icon_protoco, R.string.str_protoco);
        setImageText(view, R.id.secret_layout, R.drawable.icon_secret, R.string.str_secret);
        setImageText(view, R.id.recommend_layout, R.drawable.icon_recommmend, R.string.str_recommend);
        setImageText(view, R.id.feedback_layout, R.drawable.icon_feedback, R.string.str_feedback);

        recommend_layout = view.findViewById(R.id.recommend_layout);
        line5 = view.findViewById(R.id.line5);
        show_dismiss_rec = view.findViewById(R.id.show_dismiss_rec);
        show_dismiss_rec.setOnClickListener(this);
        // Called last because it reads the three fields assigned just above.
        setShowRec();
    }

    private void setShowRec(){
        // Runs before the flag is read, so any state it sets is in place when isShowRecommend
        // chooses the branch.
        RecommendUtil.setCsjRecommend();
        if(RecommendUtil.isShowRecommend()){
            show_dismiss_rec.setText(R.string.dismiss_rec);
            recommend_layout.setVisibility(View.VISIBLE);
            line5.setVisibility(View.VISIBLE);
        }else{
            show_dismiss_rec.setText(R.string.show_rec);
            recommend_layout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
        // Runs after the flag branch and overrides it: on any channel but one named value the row
        // and line5 stay GONE even when the flag says show, while the button text still follows
        // the flag.
        if(!"huawei".equals(UiUtil.getChannelName(context))){
            recommend_layout.setVisibility(View.GONE);
            line5.setVisibility(View.GONE);
        }
    }

    private void setImageText(View parent, int layoutId, int iconId, int textId) {
        View layout = parent.findViewById(layoutId);
        layout.setOnClickListener(this);
        // Each row layout must contain children with ids image and text; lookups are scoped to
        // that row so the four rows can share those ids.
        ImageView imageView = layout.findViewById(R.id.image);
        imageView.setImageResource(iconId);
        TextView textView = layout.findViewById(R.id.text);
        textView.setText(textId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.protoco_layout: {
                Intent intent = new Intent(context, SimpleWebView.class);
                // Both document rows open SimpleWebView, passing the page address in the url
                // extra.
                intent.putExtra("url", "http://docs.example/protractor_user.html");
                startActivity(intent);
                break;
            }
            case R.id.secret_layout: {
                Intent intent = new Intent(context, SimpleWebView.class);
                intent.putExtra("url", "http://docs.example/protractor_secret.html");
                startActivity(intent);
                break;
            }
            case R.id.recommend_layout:
                startActivity(new Intent(context, AppRecommend.class));
                break;
            case R.id.feedback_layout:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.show_dismiss_rec:
                // Flips the stored flag, then setShowRec re-reads it to update both the text and
                // visibility.
                RecommendUtil.setShowRecommend(!RecommendUtil.isShowRecommend());
                setShowRec();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFragment");
    }
}
