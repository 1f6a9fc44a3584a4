/*
 * Robolectric tests that drive the recent tab of NewMainActivity through real view clicks. The
 * open step logs in, writes two one-second tones into the app's wav folder, builds the activity,
 * switches to the second tab and waits until both rows are laid out. The helpers row, sheet,
 * started and confirm wrap the repeated steps: reading a row, choosing an action in a row's more
 * sheet, taking the next started activity, and pressing the positive button of the latest dialog.
 * Each test then checks the list order, playback, opening for a VIP, the sheet actions, or
 * clearing the list.
 */
package com.zalvitro.audioedit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.NewMainActivity;
import com.zalvitro.audioedit.activity.realtime.AudioCutAct;
import com.zalvitro.audioedit.activity.realtime.AudioToolsTest;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The "recent" tab of NewMainActivity: the app's audio files and what can be done with each. */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File dir;
    private NewMainActivity main;
    private RecentFragment recent;

    /**
     * Static and run once for the whole class, before any open step.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Logged in, two files (b.wav the newer), the recent tab shown. */
    @Before
    public void open() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so the player is
        // prepared at once and its play state can be asserted straight after a click.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TestSupport.loggedIn(app, "13800000710");
        dir = app.getExternalFilesDir(ZZApplication.wavFileName);
        // The file's modification time is set far in the past, so b.wav, written just after with
        // the current time, is the newer one and lists first.
        TestSupport.tone(new File(dir, "a.wav"), 1).setLastModified(1000000000000L);
        TestSupport.tone(new File(dir, "b.wav"), 1);
        main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab2).performClick();
        // Index 1 is the fragment behind the second tab; the cast fails if the order of
        // main.fragments changes.
        recent = (RecentFragment) main.fragments.get(1);
        // The list fills after setup returns, so the test waits until two child views exist.
        TestSupport.waitFor(() -> recent.recyclerView.getChildCount() == 2);
    }

    /**
     * Index of a child view currently attached to the RecyclerView, not an adapter position.
     */
    private View row(int i) {
        return recent.recyclerView.getChildAt(i);
    }

    private Intent started() throws Exception {
        // Peeking waits without consuming the start; getNextStartedActivity then removes it, so
        // the next call to started sees the following start.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private void sheet(int row, int action) {
        // Resets the click utility's last click time, since sheet steps follow each other within
        // milliseconds.
        PreventDoubleClickUtil.lastClickTime = 0;
        row(row).findViewById(R.id.iv_file_more).performClick();
        // action is the id of a view inside the sheet dialog that the more button opened.
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the test checks files
        // or views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsNewestFirstPlaysStopsAndOpensForVip() throws Exception {
        // b.wav in row 0 shows newest-first order, because open gave a.wav the older time.
        assertEquals("b.wav", ((TextView) row(0).findViewById(R.id.tv_file_name)).getText().toString());
        // The same play button starts playback on the first click and stops it on the second.
        row(0).findViewById(R.id.iv_player).performClick();
        assertTrue(recent.player.mediaPlayer.isPlaying());
        row(0).findViewById(R.id.iv_player).performClick();
        assertFalse(recent.player.mediaPlayer.isPlaying());

        new SharedPreferencesSettings(app).putString("vipState", "1");
        // The static ready flag is set only for the share click; the finally block clears it so
        // other tests start with it false even if the click throws.
        ZZApplication.isReady = true;
        try {
            row(0).findViewById(R.id.iv_file_share).performClick();
        } finally {
            ZZApplication.isReady = false;
        }
        Intent open = started();
        assertEquals(ResultAudioActivity.class.getName(), open.getComponent().getClassName());
        // The result activity receives the full path of b.wav, not just its name.
        assertEquals(new File(dir, "b.wav").getPath(), open.getStringExtra("audioFilePath"));
    }

    @Test
    public void theMoreSheetTranscribesConvertsCutsRenamesAndDeletes() throws Exception {
        sheet(0, R.id.ll_audio2txt);
        Intent text = started();
        assertEquals(ResultTextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("音频 1.0 秒", text.getStringExtra("audioText"));

        // MP3 is picked in the format dialog; the converted file is written beside the source as
        // b.mp3.
        sheet(0, R.id.ll_audioformat);
        AudioToolsTest.pick("MP3");
        assertEquals(ResultAudioActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(new File(dir, "b.mp3").exists());

        sheet(0, R.id.ll_audio_cut);
        assertEquals(AudioCutAct.class.getName(), started().getComponent().getClassName());

        // Typing only c gives c.wav, so the rename keeps the .wav extension.
        sheet(1, R.id.ll_rename);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input_file_name)).setText("c");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(new File(dir, "c.wav").exists());

        // After the rename the list reloads to three files, the two wav files and the new mp3.
        TestSupport.waitFor(() -> recent.items.size() == 3);
        // By now row 0 holds the newest file; the last assertion checks that b.mp3 was removed.
        sheet(0, R.id.ll_delete);
        confirm();
        TestSupport.waitFor(() -> "文件删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(dir, "b.mp3").exists());
    }

    @Test
    public void clearsAll() throws Exception {
        // Clearing deletes every file in the folder, not only the rows on screen.
        recent.clearButton.performClick();
        confirm();
        TestSupport.waitFor(() -> recent.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(0, dir.listFiles().length);
    }
}
