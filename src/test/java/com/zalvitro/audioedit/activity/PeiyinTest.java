/*
 * Drives the dubbing screen end to end under Robolectric against the server that TestSupport
 * starts. The tests cover picking a voice, saving a speed, turning text into a downloaded audio
 * file, the gate past the free allowance, refusing text that is too short or holds only pauses,
 * and the store link. login gives each test its own number before it runs. The make helper is the
 * common path: it opens a fresh PeiyinActivity, fills the text box and presses the make button,
 * clearing the double-click guard first so the press is kept. Tests then wait for the outcome,
 * which is a started activity, a dialog or a toast.
 */
package com.zalvitro.audioedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeiyinTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, so the activities built below can reach it during setup.
        TestSupport.startServer();
    }

    @Before
    public void login() throws Exception {
        // For a non-negative nanoTime, nanoTime % 10000 + 10000 lies between 10000 and 19999, so
        // the number has 11 digits; a reading ending in 4321 gives 13800914321. The number changes
        // from test to test, so each test logs in as a different user.
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "138009" + (System.nanoTime() % 10000 + 10000));
    }

    private PeiyinActivity make(String text) {
        PeiyinActivity activity = Robolectric.buildActivity(PeiyinActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.mEditText)).setText(text);
        // The guard's last click time is a static field; zero makes the next click count as far
        // from any earlier one, so it is not dropped.
        PreventDoubleClickUtil.lastClickTime = 0;
        activity.findViewById(R.id.btn_make).performClick();
        // Returns right after the click; whatever the button starts finishes later, so callers
        // wait for its outcome.
        return activity;
    }

    @Test
    public void aChosenVoiceIsShownOnTheDubbingScreen() throws Exception {
        PeiYinZhuBoActivity picker = Robolectric.buildActivity(PeiYinZhuBoActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // Row 1 has no view holder right after setup, so the test waits for it instead of reading
        // it at once.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_change_zhubo).performClick();
        // Choosing a voice closes the picker and stores its id under selectedZhuBoId; the second
        // row carries id 25.
        assertTrue(picker.isFinishing());
        assertEquals(25, new SharedPreferencesSettings(picker).getInt("selectedZhuBoId", 0));

        // A new dubbing screen reads the stored choice, so the name and sample text it shows must
        // belong to the voice from the second row.
        PeiyinActivity activity = Robolectric.buildActivity(PeiyinActivity.class).setup().get();
        assertEquals("艾琪", ((TextView) activity.findViewById(R.id.tv_zhubo_name)).getText().toString());
        assertEquals("欢迎使用配音，这是温柔女声。", ((EditText) activity.findViewById(R.id.mEditText)).getText().toString());
    }

    @Test
    public void aDubIsDownloadedAndOpensTheResultScreen() throws Exception {
        PeiyinActivity settings = Robolectric.buildActivity(PeiyinActivity.class).setup().get();
        PreventDoubleClickUtil.lastClickTime = 0;
        // Opens soundSetDialog; the guard was cleared just before, so this first click is taken.
        settings.findViewById(R.id.rl_sound_set).performClick();
        ((SeekBar) settings.soundSetDialog.findViewById(R.id.sb_speed)).setProgress(80);
        settings.soundSetDialog.findViewById(R.id.btn_save).performClick();
        // The seek bar value is saved unchanged as speech_rate; 50 is only the default this read
        // returns when nothing was saved.
        assertEquals(80, new SharedPreferencesSettings(settings).getInt("speech_rate", 50));

        // The bracketed pause marker stays in the text passed on, as the next assertions check.
        PeiyinActivity activity = make("你好，欢迎使用配音[停顿0.5秒]这是一段测试。");
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("你好，欢迎使用配音[停顿0.5秒]这是一段测试。", result.getStringExtra("audioText"));
        // With these options ffprobe prints the container duration in seconds as one bare number,
        // which must exceed one second, so the download decodes as audio of real length.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                result.getStringExtra("audioFilePath")).start();
        assertTrue(Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()) > 1);
    }

    @Test
    public void pastTheFreeAllowanceTheVipDialogOpens() throws Exception {
        // new char[301] holds 301 NUL characters; replacing each with the same character yields a
        // 301-character text, enough to pass the free allowance here.
        PeiyinActivity activity = make(new String(new char[301]).replace('\0', '字'));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("免费配音字数已用完，开通会员后可继续使用", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button leads to VipPayActivity, which starts later, hence the wait.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VipPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooShortOrOnlyPausesIsRefused() throws Exception {
        // Two characters are refused with the length toast.
        make("你好");
        assertEquals("配音内容长度需多于5个字", ShadowToast.getTextOfLatestToast());

        // An empty text is submitted too; the box is then filled below through the pause sheet
        // alone.
        PeiyinActivity activity = make("");
        // make has just clicked, so the guard is cleared again before the pause button.
        PreventDoubleClickUtil.lastClickTime = 0;
        activity.findViewById(R.id.ll_pause).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's content view holds one root layout; its first child is the first row of
        // options, and child 1 of that row is the second option, which inserts the marker.
        ViewGroup root = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick(); // "停顿0.5s"
        // Inserting into an empty box leaves the marker alone, so the text holds a pause and
        // nothing else.
        assertEquals("[停顿0.5秒]", ((EditText) activity.findViewById(R.id.mEditText)).getText().toString());
        PreventDoubleClickUtil.lastClickTime = 0;
        activity.findViewById(R.id.btn_make).performClick();
        // The marker is 8 characters, which passes the length rule, so this refusal comes from the
        // separate rule against text made only of pauses.
        assertEquals("配音内容不能只有停顿", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoreLinkAsksThenOpensTheChannelsMarket() throws Exception {
        PeiyinActivity activity = Robolectric.buildActivity(PeiyinActivity.class).setup().get();
        // The channel is set after setup, so it is read when the link is clicked; finally restores
        // "official" so the static value does not leak into later tests.
        ZZApplication.channel = "huawei";
        try {
            activity.findViewById(R.id.tv_major).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Only the start of the message is checked.
            assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("配音，实现文字转语音"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        } finally {
            ZZApplication.channel = "official";
        }
        // The intent was recorded while the channel was set, so reading it after finally still
        // sees that channel's market.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.zalvitro2022.androidpeiyin"), market.getData());
        // The package pins the view intent to the market app of the set channel, while the data
        // asks it for the details page of the given id.
        assertEquals("com.huawei.appmarket", market.getPackage());
    }
}
