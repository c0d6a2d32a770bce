/*
 * Shows a live sound-level reading from the microphone. A button turns an AudioRecordUtil sampler
 * on or off, and each level it reports through voiceResult updates a dial and the current,
 * minimum, maximum and running-average labels. The sampler calls back from its own thread, so each
 * reading is posted to the UI thread before it touches views or the running statistics. The
 * statistics are reset each time sampling is turned on, and onDestroy stops and releases the
 * sampler.
 */
package com.qualevio.protractor.ui.audio;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.protractor.BaseActivity;
import com.qualevio.protractor.R;

public class AudioCheckActivity extends BaseActivity implements AudioRecordUtil.VoiceCallback {

    LuxmeterView luxmeter_center;
    TextView open, voice_text, voice_min, voice_max, voice_average;
    AudioRecordUtil audioRecordUtil;
    /**
     * Running statistics for the current session; voiceMin starts at 200 so that the first
     * positive reading below it replaces it.
     */
    int voiceMin = 200, voiceMax = 0, voiceTotal = 0, voiceCount = 0;

    ListView voice_level_list;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioRecordUtil != null) {
            audioRecordUtil.stop();
            audioRecordUtil.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_check_layout);
        audioRecordUtil = new AudioRecordUtil(this);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(R.string.audio_check);
        findViewById(R.id.top_return).setVisibility(View.VISIBLE);
        luxmeter_center = findViewById(R.id.luxmeter_center);
        open = findViewById(R.id.open);
        voice_text = findViewById(R.id.voice_text);
        voice_text.setText(Html.fromHtml(getString(R.string.voice_curr, 0)));
        voice_min = findViewById(R.id.voice_min);
        voice_max = findViewById(R.id.voice_max);
        voice_average = findViewById(R.id.voice_average);
        voice_level_list = findViewById(R.id.voice_level_list);
        voice_level_list.setAdapter(new AudioCheckAdapter(this));
    }

    /**
     * Toggles sampling, using the sampler's running flag to decide whether to stop it or to start
     * a fresh session.
     */
    public void openOrClose(View view) {
        if (audioRecordUtil.isGetVoiceRun()) {
            audioRecordUtil.stop();
            open.setText(R.string.open_voicecheck_str);
        } else {
            // Reset before starting so that min, max and average cover only the new session.
            voiceMin = 200;
            voiceMax = 0;
            voiceTotal = 0;
            voiceCount = 0;
            audioRecordUtil.getNoiseLevel();
            open.setText(R.string.close_voicecheck_str);
        }
    }

    @Override
    public void voiceResult(final int volume) {
        // Posting to the button's message queue moves the work onto the UI thread, so these fields
        // and views are only touched from that one thread.
        open.post(new Runnable() {
            @Override
            public void run() {
                // Non-positive levels are dropped and do not count toward min, max or the average.
                if (volume <= 0) {
                    return;
                }

                if (volume > 0 && volume < voiceMin) {
                    voiceMin = volume;
                }
                if (volume > voiceMax) {
                    voiceMax = volume;
                }
                voice_text.setText(Html.fromHtml(getString(R.string.voice_curr, volume)));

                // The level is passed straight to the dial, which uses it as the arc's sweep in
                // degrees.
                luxmeter_center.setLux(volume);
                luxmeter_center.invalidate();
                voice_min.setText(getString(R.string.voice_min, voiceMin));
                voice_max.setText(getString(R.string.voice_max, voiceMax));
                voiceTotal = voiceTotal + volume;
                voiceCount++;
                if (voiceCount != 0) {
                    Log.i("xcf", "----------------voiceTotal:" + voiceTotal + ",voiceCount:" + voiceCount + "," + voiceTotal / voiceCount);
                    // Integer average, for example readings of 40, 45 and 46 give 131 / 3 = 43.
                    voice_average.setText(getString(R.string.voice_verage, voiceTotal / voiceCount));
                }
            }
        });


    }

}
