package com.qualevio.protractor.ui.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Reads the microphone on a background thread and reports 10·log10(mean square) of each buffer,
 * roughly every 100 ms plus read time.
 */
public class AudioRecordUtil {
    private static final String TAG = "xcf";
    //声音的采样频率 默认是8K
    final static int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * 缓存的大小  Returns the minimum buffer size required for the successful creation
     * of an AudioRecord object.
     */
    final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
            AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    /**
     * Cleared by stop(). The worker checks it once per pass, then stops and releases its own
     * recorder itself.
     */
    volatile boolean isGetVoiceRun;
    Object mLock;
    volatile AudioRecord mAudioRecord;
    VoiceCallback voiceCallback;

    public boolean isGetVoiceRun() {
        return isGetVoiceRun;
    }

    public AudioRecordUtil(VoiceCallback voiceCallback) {
        this.voiceCallback = voiceCallback;
        mLock = new Object();
    }

    /**
     * Returns at once. The worker may still finish one read and its wait before exiting.
     */
    public void stop() {
        isGetVoiceRun = false;
    }

    /**
     *开始获取噪声分贝
     *
     */

    public void getNoiseLevel() {
        // Guard so a second start while running does not create another recorder.
        if (isGetVoiceRun) {
            return;
        }
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        // Without the microphone permission, or on a failed set-up, the recorder stays
        // uninitialised.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return;
        }
        mAudioRecord = audioRecord;
        // Set before the thread starts so the loop's first check passes.
        isGetVoiceRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker keeps to its own recorder: a restart hands the field a new one, which
                // ends this loop, and release() may null the field at any time.
                audioRecord.startRecording();
                short[] recordBuf = new short[BUFFER_SIZE];
                while (isGetVoiceRun && mAudioRecord == audioRecord) {
                    int r = audioRecord.read(recordBuf, 0, recordBuf.length);
                    long v = 0;
                    for (int i = 0; i < recordBuf.length; i++) {
                        // A squared short always fits an int, at most 32768² = 1,073,741,824. The
                        // sum is kept in a long.
                        v += recordBuf[i] * recordBuf[i];
                    }
                    // Example: every sample at 1000 gives a mean square of 1,000,000 and 60. An
                    // all-zero buffer gives log10(0) = -Infinity, which casts to
                    // Integer.MIN_VALUE.
                    double db = 10 * Math.log10(v / (double) r);
                    Log.i(TAG, "db value:" + db);
                    if (voiceCallback != null) {
                        // Runs on this worker thread, not the UI thread.
                        voiceCallback.voiceResult((int) db);
                    }
                    synchronized (mLock) {
                        try {
                            // A timed wait that only paces the loop.
                            mLock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * A stop() exception on a recorder that is already stopped or uninitialised is logged, not
     * thrown.
     */
    public void release() {
        AudioRecord audioRecord = mAudioRecord;
        mAudioRecord = null;
        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public interface VoiceCallback {
        void voiceResult(int volume);
    }
}
