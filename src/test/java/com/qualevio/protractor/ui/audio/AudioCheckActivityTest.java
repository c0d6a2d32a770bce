/*
 * Checks the sound meter screen against a fake microphone. Robolectric's audio record shadow feeds
 * two loud buffers and then silence, and a click starts measuring on a worker thread. The test
 * polls the main looper until the average shows its expected text, then checks current, minimum,
 * maximum and the gauge. It stops and restarts measuring and verifies that each run's recorder is
 * released, both when that run's worker ends and when the activity is destroyed. The qualifier
 * fixes a 360 by 640 dp screen for the layout and screenshot.
 */
package com.qualevio.protractor.ui.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevio.protractor.R;
import com.qualevio.protractor.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioCheckActivityTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void measuresMicrophoneStopsListsRangesAndReleasesOnLeave() throws Exception {
        // Samples of 1000 read as 60 dB, then 3000 as 69 dB; silent buffers after are dropped.
        final AtomicInteger reads = new AtomicInteger();
        // The provider yields a source per recorder, and all sources share one counter: read 0
        // fills with 1000, read 1 with 3000, and every later read with 0, each time over the whole
        // requested size.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                int read = reads.getAndIncrement();
                Arrays.fill(buffer, offset, offset + size, (short) (read == 0 ? 1000 : read == 1 ? 3000 : 0));
                // Returning size reports a full buffer, so every read counts as complete.
                return size;
            }
        });
        ActivityController<AudioCheckActivity> controller = Robolectric.buildActivity(AudioCheckActivity.class).setup();
        AudioCheckActivity activity = controller.get();
        ListAdapter ranges = ((ListView) activity.findViewById(R.id.voice_level_list)).getAdapter();
        // Six level ranges are listed, and the last row carries the open-ended label.
        assertEquals(6, ranges.getCount());
        assertEquals(">150", ((TextView) ranges.getView(5, null, null).findViewById(R.id.audio_level)).getText());

        TextView open = activity.findViewById(R.id.open);
        open.performClick();
        assertTrue(activity.audioRecordUtil.isGetVoiceRun());
        assertEquals("停止检测", open.getText().toString());
        TextView average = activity.findViewById(R.id.voice_average);
        // The worker posts its updates to the main looper, so the loop sleeps to let it read and
        // then idles to apply them, for at most 200 rounds of 50 ms, about ten seconds.
        for (int i = 0; i < 200 && !"平均：64 分贝".contentEquals(average.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // 64 lies between the 60 and 69 readings, so only those two entered the average.
        assertEquals("平均：64 分贝", average.getText().toString());
        assertEquals("当前：69 分贝", ((TextView) activity.findViewById(R.id.voice_text)).getText().toString());
        assertEquals("最小：60 分贝", ((TextView) activity.findViewById(R.id.voice_min)).getText().toString());
        assertEquals("最大：69 分贝", ((TextView) activity.findViewById(R.id.voice_max)).getText().toString());
        // The gauge holds the current reading as a whole number.
        assertEquals(69, ((LuxmeterView) activity.findViewById(R.id.luxmeter_center)).getLux());
        Screens.save(activity, "audio_check");

        // Kept so its release can be checked after a second run replaces it.
        AudioRecord first = activity.audioRecordUtil.mAudioRecord;
        open.performClick();
        assertFalse(activity.audioRecordUtil.isGetVoiceRun());
        assertEquals("开始检测", open.getText().toString());

        // Started again while the first worker still waits: that worker releases its own recorder.
        open.performClick();
        // The old worker frees its recorder asynchronously, so the loop waits up to 40 rounds of
        // 50 ms, about two seconds.
        for (int i = 0; i < 40 && first.getState() != AudioRecord.STATE_UNINITIALIZED; i++) {
            Thread.sleep(50);
        }
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
        AudioRecord recorder = activity.audioRecordUtil.mAudioRecord;
        controller.pause().stop().destroy();
        // Destroying the activity releases the recorder of the run still going.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
    }
}
