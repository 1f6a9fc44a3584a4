/*
 * Tests the live speech screens. RealtimeMergeActivity records rounds, shows each recognised
 * result and saves the text with one WAV of all rounds. RealtimeFanYiActivity recognises speech
 * and translates it into a language chosen on SelectAudioLanguageActivity. The user helper sets
 * what TestSupport.microphone feeds every recording; 16000 tone samples make one second, and this
 * comes back as one recognised line. Tests wait on the activities' recording flags at the end, so
 * the recognition work of one test has finished before the next test starts.
 */
package com.zalvitro.audioedit.activity.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.network.SealHttpAction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RealtimeSpeechTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** Logs a user in, grants the microphone and feeds each recording toneSamples of a 440 Hz tone, then silence. */
    private static void user(String phone, int toneSamples) throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), phone);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.microphone(toneSamples);
    }

    @Test
    public void twoRoundsAreRecognisedAndSavedAsOneWav() throws Exception {
        user("13900050001", 16000);
        RealtimeMergeActivity activity = Robolectric.buildActivity(RealtimeMergeActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.recognize_result);
        for (int round = 1; round <= 2; round++) {
            // Round 1 expects one line and round 2 two, because the second result is appended;
            // each line ends in \r\n.
            String expected = "语音 1.0 秒\r\n".repeat(round);
            activity.findViewById(R.id.iv_start_stop).performClick();
            TestSupport.waitFor(() -> text.getText().toString().equals(expected));
            // After 600 ms more and a looper idle, the text must be unchanged: the silence after
            // the tone adds no line.
            Thread.sleep(600);
            shadowOf(activity.getMainLooper()).idle();
            assertEquals(expected, text.getText().toString()); // the tone ended: the text stays
            activity.findViewById(R.id.iv_start_stop).performClick();
            // Stopping completes after the click, so the test waits for isRecording to drop.
            TestSupport.waitFor(() -> !activity.isRecording);
            Thread.sleep(1000); // the next start is refused as a double click within 1 s
        }
        // Saving sends both rounds' text and audio to the result screen.
        activity.findViewById(R.id.btn_right_save).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("语音 1.0 秒\r\n语音 1.0 秒\r\n", result.getStringExtra("audioText"));
        File wav = new File(result.getStringExtra("audioFilePath"));
        // 44 bytes of WAV header plus two rounds of 16000 two-byte samples gives 44 + 64000 =
        // 64044 bytes at least; a file holding only one round would fall short.
        assertTrue(wav.getName().endsWith(".wav") && wav.length() >= 44 + 2 * 2 * 16000); // both rounds' tone
    }

    @Test
    public void pastTheFreeAllowanceANonVipUserGetsTheVipDialog() throws Exception {
        user("13900050002", 16000);
        // Reports FREE_ASR_MS of use for this user before the screen opens, so the whole free time
        // is spent.
        new SealHttpAction(RuntimeEnvironment.getApplication()).asrRealtimeResultSubmit(String.valueOf(StubServer.FREE_ASR_MS));
        RealtimeMergeActivity activity = Robolectric.buildActivity(RealtimeMergeActivity.class).setup().get();
        activity.findViewById(R.id.iv_start_stop).performClick();
        // Pressing start shows the dialog instead of recording.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("免费实时转写时长已用完，开通会员后可继续使用",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(VipPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No recording is left running once the dialog has led to the purchase screen.
        assertTrue(!activity.isRecording);
    }

    @Test
    public void speechIsTranslatedIntoThePickedLanguage() throws Exception {
        user("13900050003", 16000);
        RealtimeFanYiActivity activity = Robolectric.buildActivity(RealtimeFanYiActivity.class).setup().get();
        try {
            activity.findViewById(R.id.ll_select_dst).performClick();
            // Tapping the target selector starts the picker; its intent is taken so the picker can
            // be built from it and answered by hand.
            Intent pick = shadowOf(activity).getNextStartedActivity();
            SelectAudioLanguageActivity picker = Robolectric.buildActivity(SelectAudioLanguageActivity.class, pick).setup().get();
            RecyclerView list = picker.findViewById(R.id.recycler_view);
            // The row is found by its language code, not by a fixed position.
            int japanese = picker.languages.indexOf(picker.languages.stream().filter(l -> "jp".equals(l.getCode())).findFirst().get());
            // An off-screen row has no view holder, so the list is scrolled to it first.
            list.scrollToPosition(japanese);
            TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(japanese) != null);
            list.findViewHolderForAdapterPosition(japanese).itemView.performClick();
            // The picker's result code and intent are fed back to the translation screen as its
            // activity result.
            shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertEquals("日语", ((TextView) activity.findViewById(R.id.tv_dst)).getText().toString());

            activity.findViewById(R.id.iv_start_audio).performClick();
            TextView heard = activity.findViewById(R.id.et_recog_result);
            // One second of tone yields one recognised line in the live result box.
            TestSupport.waitFor(() -> heard.getText().toString().equals("语音 1.0 秒\r\n"));
            activity.findViewById(R.id.rl_finish_button).performClick();
            TextView translated = activity.findViewById(R.id.tv_show_result);
            // The finish button sends the recognised text for translation, and the result carries
            // the picked code.
            TestSupport.waitFor(() -> translated.getText().toString().equals("[jp] 语音1.0秒"));
            // The source box holds the recognised text without its trailing line break.
            assertEquals("语音 1.0 秒", ((TextView) activity.findViewById(R.id.et_src)).getText().toString());
            activity.findViewById(R.id.ic_share).performClick();
            // Sharing starts a chooser; the share intent inside it as EXTRA_INTENT carries the
            // result as a .txt stream.
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".txt"));
            TestSupport.waitFor(() -> !activity.recording); // the recogniser's last results land in this test
        } finally {
            // finally sets these static fields back to English so later tests start from the
            // default target language.
            ZZApplication.localeEnUsSecond = "English";
            ZZApplication.langEnSecond = "en";
        }
    }

    @Test
    public void finishingATranslationThatHeardNothingSaysTheTextIsEmpty() throws Exception {
        // Zero tone samples: the microphone gives only silence.
        user("13900050004", 0);
        RealtimeFanYiActivity activity = Robolectric.buildActivity(RealtimeFanYiActivity.class).setup().get();
        activity.findViewById(R.id.iv_start_audio).performClick();
        TestSupport.waitFor(() -> activity.recording);
        // A second of silence passes before finishing, so no line has been recognised.
        Thread.sleep(1000);
        activity.findViewById(R.id.rl_finish_button).performClick();
        TestSupport.waitFor(() -> "文本不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // With nothing to translate, the result view stays empty.
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_show_result)).getText().toString());
        TestSupport.waitFor(() -> !activity.recording);
    }
}
