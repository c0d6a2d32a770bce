/*
 * Builds the home screen of tool tiles, sizes each tile from the screen dimensions and routes each
 * tap to the matching activity. onCreateView runs initData before initView because the tile sizes
 * computed first are applied while the views are bound. Two tiles ask PermissionUtil for a runtime
 * permission on API 23 and later, and when the answer arrives onRequestPermissionsResult uses the
 * request code to decide which screen to open. onResume and onPause bracket the page for
 * MobclickAgent page tracking.
 */
package com.qualevio.protractor.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ui.LoupePictureActivity;
import com.qualevio.protractor.ui.LoupeRealTimeActivity;
import com.qualevio.protractor.ui.OCRActivity;
import com.qualevio.protractor.ui.audio.AudioCheckActivity;
import com.qualevio.protractor.ui.calculate.StandardCal;
import com.qualevio.protractor.ui.compass.CompassActivity;
import com.qualevio.protractor.ui.gradienter.GradienterActivity;
import com.qualevio.protractor.ui.rule.RuleActivity;
import com.qualevio.protractor.util.PermissionUtil;
import com.qualevio.protractor.util.UiUtil;

public class LoupeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pixel widths set by initData; setRootSize reads smallWidth for the three small tiles.
     */
    int smallWidth, bigWidth;
    LinearLayout ad_root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.protractor_layout, container, false);
        // Must run before initView, since setRootSize reads smallWidth and would otherwise size
        // tiles to 0.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        int padding = UiUtil.dp2px(context, 10);
        // Three tiles per row with four gaps of dp2px(10): with a 30 px gap on a 1080 px screen,
        // smallWidth = (1080 - 120) / 3 = 320 and bigWidth = 2 * 320 + 30 = 670, two tiles plus
        // the gap between them.
        smallWidth = (Myapp.getmSWidth() - padding * 4) / 3;
        bigWidth = smallWidth * 2 + padding;
    }

    private void initView(View view) {
        ad_root = view.findViewById(R.id.ad_root);
        ImageView iv = view.findViewById(R.id.top_bg);
        // Top banner takes a quarter of the screen height.
        iv.getLayoutParams().height = Myapp.getmSHeight() / 4;
        View realtimeRoot = view.findViewById(R.id.realtime_root);
        // Real-time tile height keeps a 471:1024 ratio to the width left after dp2px(40); with 120
        // px removed from 1080, 960 * 471 / 1024 = 441.
        realtimeRoot.getLayoutParams().height = (Myapp.getmSWidth() - UiUtil
            .dp2px(context, 40)) * 471 / 1024;
        realtimeRoot.setOnClickListener(this);
        View bottomImg = view.findViewById(R.id.bottom_img);
        // Width is 0.618 of the screen truncated to int, with a 237:407 height ratio: 1080 gives
        // 667 wide and 667 * 237 / 407 = 388 high.
        int width = (int) (Myapp.getmSWidth() * 0.618);
        bottomImg.getLayoutParams().width = width;
        bottomImg.getLayoutParams().height = width * 237 / 407;

        setRootSize(view, R.id.imagerate_root);
        setRootSize(view, R.id.screen_root);
        setRootSize(view, R.id.ocr_img_root);
        // For one distribution channel the OCR tile is hidden with INVISIBLE, which keeps its slot
        // in the row.
        if ("vivo".equals(UiUtil.getChannelName(context))) {
            view.findViewById(R.id.ocr_img_root).setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.compass).setOnClickListener(this);
        view.findViewById(R.id.rule).setOnClickListener(this);

        View audioCheck = view.findViewById(R.id.audiocheck);
        audioCheck.setOnClickListener(this);

        View standardcal = view.findViewById(R.id.standardcal);
        standardcal.setOnClickListener(this);
    }

    private void setRootSize(View view, int layId) {
        View root = view.findViewById(layId);
        root.getLayoutParams().width = smallWidth;
        // Height follows a 415:328 ratio to the width, e.g. 320 * 415 / 328 = 404; the tile is
        // also made clickable here, so each tile passed in routes through onClick.
        root.getLayoutParams().height = smallWidth * 415 / 328;
        root.setOnClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is ended in onPause, bracketing the time this fragment is resumed.
        MobclickAgent.onPageStart("LoupeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoupeFragment");
    }

    @Override
    public void onClick(View view) {
        // Any view id without a case does nothing.
        switch (view.getId()) {
            case R.id.realtime_root:
                startActivity(new Intent(context, LoupeRealTimeActivity.class));
                break;
            case R.id.imagerate_root:
                startActivity(new Intent(context, LoupePictureActivity.class));
                break;
            case R.id.screen_root:
                startActivity(new Intent(context, GradienterActivity.class));
                break;
            case R.id.ocr_img_root:
                initOcrPermission();
                break;
            case R.id.compass:
                startActivity(new Intent(context, CompassActivity.class));
                break;
            case R.id.audiocheck:
                initAudioPermission();
                break;
            case R.id.rule:
                startActivity(new Intent(context, RuleActivity.class));
                break;
            case R.id.standardcal:
                startActivity(new Intent(context, StandardCal.class));
                break;
        }
    }

    private void initAudioPermission() {
        // Runtime permission checks apply from API 23; below that the audio screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 marks the audio request; a false return leaves the launch to
            // onRequestPermissionsResult, which matches code 1.
            if (PermissionUtil.initPermission(context, R.string.permission_reason7,
                Manifest.permission.RECORD_AUDIO, 1)) {
                startActivity(new Intent(context, AudioCheckActivity.class));
            }
        } else {
            startActivity(new Intent(context, AudioCheckActivity.class));
        }
    }

    private void initOcrPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 marks the OCR storage request and must stay in step with the code
            // checked in onRequestPermissionsResult.
            if (PermissionUtil.initPermission(context, R.string.permission_reason5,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, 0)) {
                startOCR();
            }
        } else {
            startOCR();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both request codes share one denial path: when not all permissions are granted the same
        // toast shows whichever tile asked.
        if (PermissionUtil.hasAllPermissionsGranted(grantResults)) {
            if (requestCode == 0) {
                startOCR();
            } else if (requestCode == 1) {
                startActivity(new Intent(context, AudioCheckActivity.class));
            }
        } else {
            Toast.makeText(context, R.string.sdcard_per_str, Toast.LENGTH_SHORT).show();
        }
    }

    private void startOCR() {
        Intent intent = new Intent(context, OCRActivity.class);
        // Both OCR launch paths go through here, so OCRActivity always receives type 0 in the
        // "type" extra.
        intent.putExtra("type", 0);
        startActivity(intent);
    }
}
