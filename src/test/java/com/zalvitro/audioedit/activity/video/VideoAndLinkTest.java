/*
 * Covers the video screens under Robolectric, using real clips made by ffmpeg and a stub server.
 * Local clips pass through a faked system picker into NativeVideo2AudioActivity and
 * NativeVideo2TextActivity, and the test waits for their background work to queue the next screen.
 * Share links are either typed into UrlParseGetTextOnlineAsyncActivity, which polls a task until
 * text arrives, or placed on the clipboard before UrlParseVideoActivity opens, which offers to
 * play the link and then saves the download to the album. Linked clips are files the test writes
 * into StubServer.FILES. A text without a link and a clip without sound must both be refused.
 */
package com.zalvitro.audioedit.activity.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.activity.realtime.ResultAudioActivity;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import fm.jiecao.jcvideoplayer_lib.JCMediaManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAndLinkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the whole class, before any test logs in.
        TestSupport.startServer();
    }

    @Before
    public void storage() {
        // Both storage permissions are granted before every test, because the screens read picked
        // clips and write downloads.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A 2 s noisy test picture (over the server's big-file size), with a tone when sound is true. */
    File video(File dir, String name, boolean sound) throws Exception {
        File f = new File(dir, name);
        // With sound, a two-second sine input is added, and -shortest ends the output with the
        // shorter stream.
        String tone = sound ? "-f lavfi -i sine=duration=2 " : "";
        // The command is split on spaces, so the target path must contain no space. Heavy
        // per-frame noise at the top quality setting keeps the file large despite its two seconds.
        Process p = new ProcessBuilder(("ffmpeg -y -v error -f lavfi -i testsrc=duration=2:size=320x240:rate=10 " + tone
                + "-vf noise=alls=100:allf=t -c:v mpeg4 -q:v 1 -shortest " + f).split(" ")).inheritIO().start();
        // A nonzero ffmpeg exit fails the test here rather than later at a missing file.
        assertEquals(0, p.waitFor());
        TestSupport.media(f);
        return f;
    }

    /** Taps the picker's view and answers the system picker with the video. */
    static void pick(Activity activity, File video) {
        // Clearing the last click time lets this tap through the double-click guard even right
        // after another tap.
        PreventDoubleClickUtil.lastClickTime = 0;
        activity.findViewById(R.id.rl_tip_select_video).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's reply carries a file URI pointing at the clip.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
    }

    static Intent nextStarted(Activity activity, Class<?> screen) throws Exception {
        // The next screen starts only after background work, so the test polls until one is queued
        // and then pops it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aPickedVideoPlaysAndItsSoundBecomesAnMp3() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000081");
        ActivityController<NativeVideo2AudioActivity> controller = Robolectric.buildActivity(NativeVideo2AudioActivity.class).setup();
        NativeVideo2AudioActivity activity = controller.get();
        File clip = video(tmp.getRoot(), "clip.mp4", true);
        pick(activity, clip);
        // Picking starts playback at once: the player's static URL is the clip path and its state
        // is still preparing.
        assertEquals(clip.getAbsolutePath(), JCMediaManager.CURRENT_PLAYING_URL);
        assertEquals(JCVideoPlayer.CURRENT_STATE_PREPARING, activity.videoPlayer.currentState);

        activity.findViewById(R.id.btn_submit).performClick();
        File mp3 = new File(nextStarted(activity, ResultAudioActivity.class).getStringExtra("audioFilePath"));
        assertTrue(mp3.getName().endsWith(".mp3"));
        // The mp3 must keep the clip's two seconds, within 150 ms.
        assertEquals(2000, TestSupport.media(mp3), 150);

        // Destroying the screen must return the player to its normal state.
        controller.destroy();
        assertEquals(JCVideoPlayer.CURRENT_STATE_NORMAL, activity.videoPlayer.currentState);
    }

    @Test
    public void aPickedVideoIsTranscribed() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000082");
        NativeVideo2TextActivity activity = Robolectric.buildActivity(NativeVideo2TextActivity.class).setup().get();
        pick(activity, video(tmp.getRoot(), "clip.mp4", true));
        Intent result = nextStarted(activity, ResultTextActivity.class);
        // The transcript must start with the stub's text for a clip of about two seconds. The
        // actual text is passed as the failure message.
        assertTrue(result.getStringExtra("audioText"), result.getStringExtra("audioText").startsWith("音频 2."));
        assertTrue(result.getStringExtra("audioFilePath").endsWith(".mp3"));
    }

    @Test
    public void aTypedShareLinkToABigVideoIsPolledUntilItsTextIsDone() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000083");
        // The clip is written where the stub server serves files, so the link inside the typed
        // text points at it.
        video(StubServer.FILES, "i8text.mp4", true);
        UrlParseGetTextOnlineAsyncActivity activity = Robolectric.buildActivity(UrlParseGetTextOnlineAsyncActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input)).setText("看看这个视频 " + StubServer.API + "/files/i8text.mp4 复制打开");
        PreventDoubleClickUtil.lastClickTime = 0;
        activity.findViewById(R.id.btn_get).performClick();
        TextView text = activity.findViewById(R.id.tv_txt);
        TestSupport.waitFor(() -> {
            // Each pass advances the main looper's clock by 30 s, so delayed polls run without
            // real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // a big file's task is polled every 30 s
            return text.getText().length() > 0;
        });
        // The text must have arrived through a polled task rather than a direct reply.
        assertTrue(activity.taskId.startsWith("task"));
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("音频 2."));
    }

    @Test
    public void aCopiedShareLinkPlaysTheVideoAndSavesItToTheAlbum() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000084");
        File clip = video(StubServer.FILES, "i8save.mp4", true);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is on the clipboard before the screen is created, so the screen offers it in an
        // AlertDialog on start.
        clipboard.setPrimaryClip(ClipData.newPlainText("share", "分享视频 " + StubServer.API + "/files/i8save.mp4 复制打开"));
        UrlParseVideoActivity activity = Robolectric.buildActivity(UrlParseVideoActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog parses the link. The play URL is checked once videoUrl has been
        // filled.
        TestSupport.waitFor(() -> activity.videoUrl.length() > 0);
        assertEquals(StubServer.API + "/files/i8save.mp4", JCMediaManager.CURRENT_PLAYING_URL);

        PreventDoubleClickUtil.lastClickTime = 0;
        activity.findViewById(R.id.btn_save).performClick();
        // Saving downloads in the background and ends with an alert, so the test waits for that
        // alert's message.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "视频下载完成，已保存到手机相册".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        File saved = new File(activity.getExternalFilesDir("download"), "i8save.mp4");
        // The download must be byte-identical to the served clip. It must also be registered
        // through the first MediaStore insert under the same display name.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(saved.toPath()));
        ContentValues album = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("i8save.mp4", album.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    @Test
    public void aTextWithoutALinkAndAVideoWithoutSoundAreRefused() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000085");
        UrlParseGetTextOnlineAsyncActivity links = Robolectric.buildActivity(UrlParseGetTextOnlineAsyncActivity.class).setup().get();
        ((EditText) links.findViewById(R.id.et_input)).setText("这段话里没有链接");
        PreventDoubleClickUtil.lastClickTime = 0;
        links.findViewById(R.id.btn_get).performClick();
        // A text with no link is refused with a dialog rather than a toast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请您先输入视频分享链接", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        NativeVideo2AudioActivity activity = Robolectric.buildActivity(NativeVideo2AudioActivity.class).setup().get();
        pick(activity, video(tmp.getRoot(), "silent.mp4", false));
        activity.findViewById(R.id.btn_submit).performClick();
        // A clip with no audio track gets a toast and starts no screen.
        assertEquals("视频没有音频，换个视频试试", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
