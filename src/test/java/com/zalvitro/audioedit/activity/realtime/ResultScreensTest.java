/*
 * Drives the two result screens and the cutting screen end to end under Robolectric, using a real
 * six-second tone file in the app's audio folder. The transcript test taps each ResultTextActivity
 * action in turn and checks what it produced: playback, the renamed file and its database row, the
 * clipboard, the exported text, the share intents, and the intents that open translation and
 * cutting. The cut tests drag the RangeSlider thumbs with synthetic touches, save, and follow the
 * resulting intent into ResultAudioActivity. A two-second range must be refused. Started intents
 * are popped from the shadow queue as they are read, so each later read returns a newer one.
 */
package com.zalvitro.audioedit.activity.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;


import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.local.DBAudio2TextHelper;
import com.zalvitro.audioedit.widgets.InputDialog;
import com.zalvitro.audioedit.widgets.RangeSlider;
import com.zalvitro.audioedit.widgets.ThumbView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** ResultTextActivity's and ResultAudioActivity's actions, and cutting a range in AudioCutAct. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    /**
     * The Robolectric application. Its external files folder holds the tone files, and its content
     * resolver reads back the exported text.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every data source given to a MediaPlayer reports a duration of 6000 ms and no
        // preparation delay. This matches the six-second tone and lets players prepare at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** A six-second tone made by ffmpeg in the app's audio folder. */
    private File tone(String name) throws Exception {
        File file = TestSupport.tone(new File(app.getExternalFilesDir(ZZApplication.wavFileName), name), 6);
        TestSupport.media(file);
        return file;
    }

    /**
     * Share actions start a chooser, which carries the real intent in EXTRA_INTENT.
     * getNextStartedActivity also removes the chooser from the queue, so each call reaches the
     * next one.
     */
    private static Intent sent(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void rename(String name) {
        // Rename actions open an InputDialog. The name is typed without an extension, and the
        // assertions on meeting.wav and clip.wav expect the .wav suffix to be kept.
        InputDialog dialog = (InputDialog) ShadowDialog.getLatestDialog();
        dialog.fileNameInput.setText(name);
        dialog.okButton.performClick();
    }

    @Test
    public void transcriptScreenPlaysRenamesCopiesExportsSharesTranslatesAndCuts() throws Exception {
        File wav = tone("rec.wav");
        ResultTextActivity activity = Robolectric.buildActivity(ResultTextActivity.class, new Intent()
                .putExtra("audioFilePath", wav.getPath()).putExtra("audioText", "音频 6.0 秒")).setup().get();
        activity.findViewById(R.id.iv_player).performClick();
        // Playback starts asynchronously, so the test polls until the player reports playing.
        TestSupport.waitFor(() -> activity.player.mediaPlayer.isPlaying());

        activity.findViewById(R.id.iv_rename).performClick();
        rename("meeting");
        File renamed = new File(wav.getParent(), "meeting.wav");
        assertTrue(renamed.exists());
        assertEquals("meeting.wav", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The transcript row is looked up by the new path, so renaming must move the database
        // entry along with the file.
        assertEquals("音频 6.0 秒", new DBAudio2TextHelper(app).queryByFilePath(renamed.getPath()).getText());

        activity.findViewById(R.id.ll_copy).performClick();
        assertEquals("音频 6.0 秒", ((ClipboardManager) app.getSystemService(ClipboardManager.class)).getPrimaryClip().getItemAt(0).getText());

        activity.findViewById(R.id.ll_export_txt_and_share).performClick();
        Uri txt = sent(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        // The exported file holds the text plus a trailing newline. It is read back through its
        // content URI as UTF-8.
        assertEquals("音频 6.0 秒\n", new String(app.getContentResolver().openInputStream(txt).readAllBytes(), "UTF-8"));

        activity.findViewById(R.id.ll_share).performClick();
        Intent audio = sent(activity);
        assertEquals("audio/*", audio.getType());
        assertEquals("meeting.wav", ((Uri) audio.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // Translation must send the edited text in resultEdit, not the text the screen was opened
        // with.
        activity.resultEdit.setText("音频 6.0 秒，已改");
        activity.findViewById(R.id.ll_trans).performClick();
        assertEquals("音频 6.0 秒，已改", shadowOf(activity).getNextStartedActivity().getStringExtra("fanyi_content"));

        activity.findViewById(R.id.ll_cut).performClick();
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioCutAct.class.getName(), cut.getComponent().getClassName());
        // Cutting receives the renamed path, so the screen must keep its current file after a
        // rename.
        assertEquals(renamed.getPath(), cut.getStringExtra("audioFilePath"));
    }

    /** Drags a thumb of the slider to the given tick (one second each). */
    private static void drag(RangeSlider slider, ThumbView thumb, int tick) {
        // The drag starts from the thumb's centre. For tick 1, the left thumb's target x is
        // tickWidth + 0.5 × thumbWidth. The right thumb's target is 1.5 × thumbWidth past the
        // tick, one thumb width further right than the left thumb's target for the same tick.
        float from = (thumb.getLeft() + thumb.getRight()) / 2f;
        float to = tick * slider.tickWidth() + (thumb == slider.leftThumb ? 0.5f : 1.5f) * thumb.thumbWidth;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp and y = 10, so only the x coordinate changes
        // between down and move.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private AudioCutAct cutScreen() throws Exception {
        return Robolectric.buildActivity(AudioCutAct.class, new Intent()
                .putExtra("audioFilePath", tone("long.wav").getPath())).setup().get();
    }

    @Test
    public void cutsTheChosenSecondsAndTheResultPlaysRenamesSharesAndTells() throws Exception {
        AudioCutAct cutter = cutScreen();
        // With thumbs at ticks 1 and 4 the range is seconds 1 to 4, so the saved cut must last
        // 3000 ms, within 100 ms.
        drag(cutter.rangeSlider, cutter.rangeSlider.leftThumb, 1);
        drag(cutter.rangeSlider, cutter.rangeSlider.rightThumb, 4);
        assertEquals("00:01", ((TextView) cutter.findViewById(R.id.tv_range_start)).getText().toString());
        cutter.findViewById(R.id.iv_play).performClick();
        assertTrue(cutter.mediaPlayer.isPlaying());
        cutter.findViewById(R.id.tv_save).performClick();
        // Saving runs in the background, so the test waits until the next activity is queued
        // before popping it.
        TestSupport.waitFor(() -> shadowOf(cutter).peekNextStartedActivity() != null);
        Intent result = shadowOf(cutter).getNextStartedActivity();
        assertEquals(ResultAudioActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3000, TestSupport.media(new File(result.getStringExtra("audioFilePath"))), 100);

        ResultAudioActivity activity = Robolectric.buildActivity(ResultAudioActivity.class, result).setup().get();
        activity.findViewById(R.id.iv_player).performClick();
        TestSupport.waitFor(() -> activity.player.mediaPlayer.isPlaying());
        activity.findViewById(R.id.ll_rename).performClick();
        rename("clip");
        assertEquals("clip.wav", ((TextView) activity.findViewById(R.id.tv_file_name)).getText().toString());
        activity.findViewById(R.id.ll_share).performClick();
        assertEquals("clip.wav", ((Uri) sent(activity).getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        activity.findViewById(R.id.ll_filepath).performClick();
        // The file-path tip is a dialog whose message must end with the renamed file's name.
        TextView tip = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(tip.getText().toString().endsWith(File.separator + "clip.wav"));
        activity.findViewById(R.id.ll_how2find).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRangeOfTwoSecondsIsNotCut() throws Exception {
        AudioCutAct cutter = cutScreen();
        // Only the right thumb moves, so the range is 0 to 2 seconds. The screen must reject it
        // with a toast and start no new screen.
        drag(cutter.rangeSlider, cutter.rangeSlider.rightThumb, 2);
        cutter.findViewById(R.id.tv_save).performClick();
        assertEquals("剪切后的音频时长太短，请重新选择区间", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(cutter).peekNextStartedActivity() == null);
    }
}
