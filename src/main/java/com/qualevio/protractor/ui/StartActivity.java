/*
 * Splash screen: asks once for agreement to the protocol, then runs a countdown on mHandler and
 * may load a splash ad. MainActivity is opened when the countdown reaches zero, when the count
 * text is tapped, or when the activity restarts, but only once the agreement flag is stored.
 * onCreate also starts three ad-configuration downloads and records the first launch time.
 */
package com.qualevio.protractor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.splash.SplashView;
import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.Myapp;
import com.qualevio.protractor.R;
import com.qualevio.protractor.ad.ADShowUtil;
import com.qualevio.protractor.ad.AdChangeFileUtil;
import com.qualevio.protractor.ad.AdControlFileUtil;
import com.qualevio.protractor.ad.AdShowFileUtil;
import com.qualevio.protractor.ad.DYSplashAd1;
import com.qualevio.protractor.ad.HWSplashAd;
import com.qualevio.protractor.util.UiUtil;
import com.qualevio.protractor.view.CommonDialog;

public class StartActivity extends BaseActivity{

    private SplashView splashView;

    private LinearLayout ad_root;
    /**
     * Seconds remaining. It is decremented before display, so the first tick already shows 4.
     */
    private int count = 5;
    public static final int COUNT_KEY = 0;
    TextView symmetry_count;
    /**
     * Each COUNT_KEY message is one tick. Example for a returning user: ticks at 0, 1, 2, 3 and 4
     * seconds show 4, 3, 2, 1 and 0, and the last one calls startMainActivity. After agreeing, the
     * first tick comes at 1.5 seconds, so this happens at 5.5 seconds. The same handler is passed
     * to the ad loaders in initAd.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case COUNT_KEY:
                    count--;
                    symmetry_count.setVisibility(View.VISIBLE);
                    symmetry_count.setText(getString(R.string.second,count));
                    if (count > 0){
                        sendEmptyMessageDelayed(COUNT_KEY,1000);
                    }else{
                        startMainActivity();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        startMainActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending tick stops the countdown from opening MainActivity while this
        // screen is in the background.
        mHandler.removeMessages(COUNT_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_layout);

        ad_root = findViewById(R.id.ad_root);
        symmetry_count = findViewById(R.id.symmetry_count);
        symmetry_count.setVisibility(View.INVISIBLE);
        symmetry_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending tick is removed first, so the handler cannot call startMainActivity
                // a second time.
                mHandler.removeMessages(COUNT_KEY);
                startMainActivity();
            }
        });

        splashView = findViewById(R.id.ad_hw);
        // The three ad-configuration downloads start before the agreement dialog and whatever the
        // user chooses.
        AdChangeFileUtil.downloadActionSwitch();
        AdControlFileUtil.downloadActionSwitch();
        AdShowFileUtil.downloadActionSwitch();

        // first_time is written only while it still holds the default 0, so it keeps the first
        // launch time.
        if(Myapp.mSettings.getLong("first_time",0) == 0){
            Myapp.mSettings.edit().putLong("first_time",System.currentTimeMillis()).commit();
        }

        showProtocoDialog();
    }

    private void showProtocoDialog() {
        // This flag gates the countdown, the ads and startMainActivity; without it nothing leaves
        // this screen.
        if (!Myapp.mSettings.getBoolean("agree_protoco_key", false)) {
            final CommonDialog agreementDialog = new CommonDialog(StartActivity.this);
            View view = LayoutInflater.from(StartActivity.this).inflate(R.layout.protoco_layout, null);
            TextView protoco_text = view.findViewById(R.id.protoco_content);
            UiUtil.setTextClick(this, protoco_text);
            Button confirm_button = view.findViewById(R.id.confirm_button);
            Button cancel_button = view.findViewById(R.id.cancel_button);
            confirm_button.setText(R.string.agree);
            cancel_button.setText(R.string.not_agree);
            confirm_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On agreement, Myapp.initRes runs and the flag is committed before the first
                    // tick is scheduled.
                    Myapp.initRes(Myapp.mContext);
                    // Committed synchronously before the countdown starts, so startMainActivity
                    // at zero sees true.
                    Myapp.mSettings.edit().putBoolean("agree_protoco_key", true).commit();
                    mHandler.sendEmptyMessageDelayed(COUNT_KEY,1500);
                    initAd();
                    agreementDialog.dismiss();
                }
            });
            // Declining closes the screen without storing the flag, so the dialog appears again on
            // the next launch.
            cancel_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    agreementDialog.dismiss();
                    finish();
                }
            });
            agreementDialog.setContentView(view);
            agreementDialog.setTitle(0);
            agreementDialog.setCanceledOnTouchOutside(false);
            // Outside touches and back are disabled, so the dialog closes only through its two
            // buttons.
            agreementDialog.setCancelable(false);
            agreementDialog.show();
        } else {//如果非第一次打开，不显示用户协议
            // A returning user gets the first tick immediately.
            mHandler.sendEmptyMessage(COUNT_KEY);
            initAd();
        }

    }

    /**
     * AdChangeFileUtil.getADChange(0) selects the splash ad. A value of 0 shows none. A value of 1
     * defers to ADShowUtil.showAdControl: 1 loads HWSplashAd, 3 loads DYSplashAd1, and anything
     * else loads none. Values above 1 load HWSplashAd, and values below 0 load DYSplashAd1.
     */
    private void initAd() {
        int switchNum = AdChangeFileUtil.getADChange(0);
        if (switchNum == 0){//关闭

        }else if (switchNum == 1){
            if (ADShowUtil.showAdControl() == 1){//显示华为广告
                // HWSplashAd.failedCount is a static field, so it is reset to 0 before every load.
                HWSplashAd.failedCount = 0;
                HWSplashAd.loadHWAd(this,splashView,mHandler);
            }else if (ADShowUtil.showAdControl() == 3){
                new DYSplashAd1().loadSplashAd(this, splashView, ad_root,symmetry_count,mHandler);
            }
        }else if (switchNum > 1){//显示华为
            HWSplashAd.failedCount = 0;
            HWSplashAd.loadHWAd(this,splashView,mHandler);
        }else if (switchNum < 1){
            new DYSplashAd1().loadSplashAd(this, splashView, ad_root,symmetry_count,mHandler);
        }

    }

    /**
     * Every path to MainActivity passes through this check, so nothing leaves this screen until
     * the agreement flag is true.
     */
    private void startMainActivity(){
        if (Myapp.mSettings.getBoolean("agree_protoco_key", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }



}
