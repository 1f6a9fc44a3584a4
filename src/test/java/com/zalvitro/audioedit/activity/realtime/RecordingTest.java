/*
 * Tests the two recorders. RecorderAct joins takes into one file for ResultAudioActivity.
 * AudioPromptAct shows a script, counts down, records and sends the script with the audio to
 * ResultTextActivity. The microphone is a ShadowAudioRecord source that hands out one full buffer
 * of tone per read and counts the reads in reads, so tests wait for a number of buffers rather
 * than for time. ffprobe's sample count of the saved file is checked against the reads at 1600
 * samples per buffer, less the two buffers that each take drops.
 */
package com.zalvitro.audioedit.activity.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /** Buffers the microphone has handed out; the recorder drops the first two of each take. */
    private final AtomicInteger reads = new AtomicInteger();

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void microphone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 440 Hz tone, one 100 ms buffer every 50 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // This pause paces the reads at one buffer every 50 ms.
                    Thread.sleep(50);
                } catch (InterruptedException ignored) {
                }
                // A 440 Hz sine sampled at 16000 Hz with amplitude 8000; the phase restarts at
                // index 0 on every read.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 16000));
                reads.incrementAndGet();
                return size;
            }
        });
    }

    private void take(Activity activity, int buffers) throws Exception {
        // The target is taken before the click, so only buffers read during this take count toward
        // it.
        int until = reads.get() + buffers;
        activity.findViewById(R.id.iv_play).performClick();
        // Returns once enough buffers have been read; the take keeps recording.
        TestSupport.waitFor(() -> reads.get() >= until);
    }

    private static long samples(String path) throws Exception {
        // duration_ts is the stream length in time base units, which for these recordings is the
        // sample count, so one 100 ms buffer adds 1600.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=duration_ts", "-of", "csv=p=0", path).start();
        return Long.parseLong(new String(p.getInputStream().readAllBytes()).trim());
    }

    @Test
    public void twoTakesAreJoinedIntoOneFileForTheResultScreen() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000061");
        RecorderAct activity = Robolectric.buildActivity(RecorderAct.class).setup().get();
        take(activity, 24); // over a second, so the second take's file gets another name
        // A second click on the play button stops the first take, and the save button appears once
        // it has stopped.
        activity.findViewById(R.id.iv_play).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
        take(activity, 10);
        // Saving while the second take is still recording.
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultAudioActivity.class.getName(), result.getComponent().getClassName());
        String path = result.getStringExtra("audioFilePath");
        // Two takes drop two buffers each, so four reads are left out: 36 reads in all would give
        // (36 - 4) × 1600 = 51200 samples.
        assertEquals((reads.get() - 4) * 1600L, samples(path));
        assertEquals(0, new File(new File(path).getParentFile(), "record").list().length); // takes deleted
    }

    @Test
    public void theScriptCountsDownThenRecordsAndGoesToTheResultAsText() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000062");
        AudioPromptAct activity = Robolectric.buildActivity(AudioPromptAct.class).setup().get();
        activity.findViewById(R.id.tv_set).performClick(); // the settings sheet: a one-second delay
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is a fragment found by its tag after the looper has run the transaction that
        // shows it.
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("SetPromptDialog").getView();
        ((SeekBar) sheet.findViewById(R.id.sb_delay_time)).setProgress(1);
        sheet.findViewById(R.id.btn_save).performClick();
        ((EditText) activity.findViewById(R.id.et_content)).setText("今天天气很好");
        activity.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Right after starting, the countdown shows 1 and no buffer has been read yet.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_countdown)).getText().toString());
        assertEquals(0, reads.get());
        // Advancing the main looper's clock by one second ends the countdown and starts recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> reads.get() >= 8);
        activity.findViewById(R.id.iv_play).performClick();
        TestSupport.waitFor(() -> activity.findViewById(R.id.tv_save).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_save).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("今天天气很好", result.getStringExtra("audioText"));
        // One take drops two buffers, so the expected sample count is (reads - 2) × 1600.
        assertEquals((reads.get() - 2) * 1600L, samples(result.getStringExtra("audioFilePath")));

        // Saved while recording, a take is merged once the recorder stops; the next take's stop merges nothing.
        for (int take = 2; take <= 3; take++) {
            // Each pass starts a take, lets the countdown pass and waits for eight more buffers.
            activity.findViewById(R.id.iv_play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int until = reads.get() + 8;
            TestSupport.waitFor(() -> reads.get() >= until);
            // Take 2 ends with save, take 3 with the play button.
            activity.findViewById(take == 2 ? R.id.tv_save : R.id.iv_play).performClick();
            if (take == 2) {
                // getNextStartedActivity takes the intent out, so the check at the end does not
                // see it.
                TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
            }
        }
        for (int wait = 0; wait < 2; wait++) { // the stop callback, then the merge's
            // Each pass sleeps so background work can finish, then runs what it posted on the main
            // looper.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Stopping take 3 started no result screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyScriptIsRefused() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000063");
        AudioPromptAct activity = Robolectric.buildActivity(AudioPromptAct.class).setup().get();
        activity.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入录音需要的台词", ShadowToast.getTextOfLatestToast());
        // The countdown stays hidden and no screen is started.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_countdown).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
