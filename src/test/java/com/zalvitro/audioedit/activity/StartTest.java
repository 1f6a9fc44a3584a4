/*
 * Covers app start under Robolectric: the privacy prompt on SplashActivity, the server switch kept
 * in ZZApplication.isReady, the hand-off to NewMainActivity with its notice, and start-up with the
 * server stopped. It also covers refusing the prompt and the main screen's tabs and double back
 * press. isReady is static, so resetSwitch clears it after every test. The server-down test
 * restarts the server in finally, before its assertions, so later tests still reach it.
 */
package com.zalvitro.audioedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void resetSwitch() {
        // Agreeing turns this static flag on, and it would otherwise stay on into the next test.
        ZZApplication.isReady = false;
    }

    @Test
    public void agreeingReadsTheSwitchAndOpensTheMainScreenWithItsNotice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is stored yet, so setup shows the privacy dialog.
        Dialog privacy = ShadowDialog.getLatestDialog();
        privacy.findViewById(R.id.yes).performClick();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // By the time the next screen has been started, the switch has been read and set.
        assertTrue(ZZApplication.isReady);
        assertTrue(new SharedPreferencesSettings(splash).getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());

        // The intent that splash sent is reused, so the main screen starts as it would from
        // splash.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        TextView notice = main.findViewById(R.id.tv_ad_content);
        // The notice text arrives after setup, hence the wait.
        TestSupport.waitFor(() -> notice.getText().toString().startsWith("欢迎使用录音转文字"));
        assertTrue(main.fragments.get(0).isVisible());
    }

    @Test
    public void withoutTheServerTheSplashStillOpensTheMainScreen() throws Exception {
        SplashActivity splash;
        // Stopped inside try so that finally brings the server back even if the wait fails.
        StubServer.stop();
        try {
            // The agreement is stored beforehand, so no privacy dialog appears and splash goes
            // straight on.
            new SharedPreferencesSettings(RuntimeEnvironment.getApplication()).putBoolean("IS_AGREE_PRIVACY_PROTOCOL", true);
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        } finally {
            TestSupport.startServer();
        }
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // A failed request leaves the switch off but still opens the main screen.
        assertFalse(ZZApplication.isReady);
        assertEquals(NewMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(new SharedPreferencesSettings(splash).getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false));
        // Null shows that refusing started no activity.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void tabsAreShownAndHiddenAndBackTwiceLeaves() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        int[] tabs = {R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab3};
        // The order 1, 2, 0 moves away from the first tab and back to it, so both showing and
        // hiding are checked.
        for (int tab : new int[]{1, 2, 0}) {
            main.findViewById(tabs[tab]).performClick();
            TestSupport.waitFor(() -> true);
            for (int i = 0; i < 3; i++) {
                // Only the clicked tab's fragment is visible; each other one is hidden.
                assertEquals(i == tab, main.fragments.get(i).isVisible());
            }
        }
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns and leaves the screen open; the second, sent at once,
        // finishes it.
        assertEquals(main.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
