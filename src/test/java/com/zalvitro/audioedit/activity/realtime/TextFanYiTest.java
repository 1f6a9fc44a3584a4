/*
 * Tests TextFanYiActivity against the stub server. The target language is picked by searching in
 * SelectLanguageActivity and tapping the single match, and that result is fed back to the
 * translation screen. The test then checks the translation and the text-to-speech across a pause
 * and resume. Picking a language changes static fields on ZZApplication, which the @After method
 * restores. An input of only spaces must raise a toast and send nothing.
 */
package com.zalvitro.audioedit.activity.realtime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.SelectLanguageActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Text translation with languages picked in SelectLanguageActivity. */
@RunWith(RobolectricTestRunner.class)
public class TextFanYiTest {

    @BeforeClass
    public static void server() throws Exception {
        // One stub server is started for the whole class, before any test logs in.
        TestSupport.startServer();
    }

    @After
    public void defaultLanguages() {
        // These statics outlive a single test, so a language picked in one test would otherwise
        // carry into the next.
        ZZApplication.localeZhCn = "Chinese";
        ZZApplication.langZh = "zh";
        ZZApplication.localeEnUs = "English";
        ZZApplication.langEn = "en";
    }

    @Test
    public void translatesIntoThePickedLanguage() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000401");
        ActivityController<TextFanYiActivity> screen = Robolectric.buildActivity(TextFanYiActivity.class,
                new Intent().putExtra("fanyi_content", "你好")).setup();
        TextFanYiActivity activity = screen.get();
        activity.findViewById(R.id.ll_select_dst).performClick();
        // The picker is started for a result. The same intent builds SelectLanguageActivity and is
        // later used to deliver its result back.
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SelectLanguageActivity picker = Robolectric.buildActivity(SelectLanguageActivity.class, pickIntent).setup().get();
        ((EditText) picker.findViewById(R.id.et_search)).setText("日语");
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The list filters asynchronously, and the search must leave exactly one row.
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        shadowOf(activity).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("日语", ((TextView) activity.findViewById(R.id.tv_dst)).getText().toString());

        activity.findViewById(R.id.tv_translate).performClick();
        TextView result = activity.findViewById(R.id.tv_show_result);
        TestSupport.waitFor(() -> result.getText().length() > 0);
        // The stub's reply is the source text prefixed with the target language code in brackets.
        assertEquals("[jp] 你好", result.getText().toString());

        // Speech that leaving the screen stopped plays again on the next tap.
        for (int tap = 1; tap <= 2; tap++) {
            // Clearing the last click time lets each tap through the double-click guard.
            PreventDoubleClickUtil.lastClickTime = 0;
            activity.findViewById(R.id.tv_speek_dst).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            // After tap n the TTS shadow has recorded n utterances. The pause and resume after tap
            // 1 must therefore not stop the second tap from speaking.
            assertEquals(tap, shadowOf(activity.tts).getSpokenTextList().size());
            screen.pause().resume();
        }
    }

    @Test
    public void emptyTextIsNotSent() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000402");
        TextFanYiActivity activity = Robolectric.buildActivity(TextFanYiActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_src)).setText("   ");
        activity.findViewById(R.id.tv_translate).performClick();
        assertEquals("请输入需要翻译的内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((TextView) activity.findViewById(R.id.tv_show_result)).getText().length());
    }
}
