/*
 * Tests the home screen of NewMainActivity and the floating recognition window it can open. A
 * table maps each tile to the screen and type extra it must start, and banner items loaded from
 * the stub server are tapped. The floating test walks the whole path: overlay permission through
 * system settings, binding and starting FloatingControlService, asking for the microphone through
 * PermissionWindow and PermissionAct, recognising a fake microphone tone, and closing into
 * ResultTextActivity with the saved wav. The last test denies the microphone and waits for the
 * permission alert to leave the window manager.
 */
package com.zalvitro.audioedit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.NewMainActivity;
import com.zalvitro.audioedit.activity.PeiyinActivity;
import com.zalvitro.audioedit.activity.ProgressWebActivity;
import com.zalvitro.audioedit.activity.realtime.AudioDealHomeActivity;
import com.zalvitro.audioedit.activity.realtime.AudioPromptAct;
import com.zalvitro.audioedit.activity.realtime.RealtimeFanYiActivity;
import com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity;
import com.zalvitro.audioedit.activity.realtime.RecorderAct;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.activity.realtime.TextFanYiActivity;
import com.zalvitro.audioedit.activity.video.NativeVideo2AudioActivity;
import com.zalvitro.audioedit.activity.video.NativeVideo2TextActivity;
import com.zalvitro.audioedit.activity.video.UrlParseGetTextOnlineAsyncActivity;
import com.zalvitro.audioedit.activity.video.UrlParseVideoActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.floating.FloatingControlService;
import com.zalvitro.audioedit.util.floating.PermissionAct;
import com.zalvitro.audioedit.util.floating.PermissionWindow;
import com.zalvitro.audioedit.util.floating.RecognitionFloatingWindow;
import com.zalvitro.audioedit.util.network.SealHttpAction;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeNewFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /**
     * Clears the double-click guard, taps, and pops the started intent. The result is null if the
     * tap started nothing.
     */
    private static Intent click(Activity activity, View view) {
        PreventDoubleClickUtil.lastClickTime = 0;
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsScreen() {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Each row holds a view id, the expected screen, and the expected type extra, with null
        // where the extra must be absent.
        Object[][] tiles = {
                {R.id.ll_realtime_recording_and_translation, RealtimeMergeActivity.class, null},
                {R.id.ll_recorder, RecorderAct.class, null},
                {R.id.ll_recorder_tici, AudioPromptAct.class, null},
                {R.id.ll_realtime_fanyi, RealtimeFanYiActivity.class, null},
                {R.id.ll_fanyi, TextFanYiActivity.class, null},
                {R.id.ll_audio2txt, AudioDealHomeActivity.class, "2"},
                {R.id.ll_audio_format_conversion, AudioDealHomeActivity.class, "0"},
                {R.id.ll_native_audio_cut, AudioDealHomeActivity.class, "1"},
                {R.id.ll_text2audio, PeiyinActivity.class, null},
                {R.id.ll_get_audio_from_video, NativeVideo2AudioActivity.class, null},
                {R.id.ll_video2txt, NativeVideo2TextActivity.class, null},
                {R.id.ll_online_video2txt, UrlParseGetTextOnlineAsyncActivity.class, null},
                {R.id.ll_get_video, UrlParseVideoActivity.class, null},
                {R.id.ll_float_write, LoginMainActivity.class, null}}; // nobody logged in
        for (Object[] tile : tiles) {
            Intent started = click(main, main.findViewById((int) tile[0]));
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            assertEquals(tile[2], started.getStringExtra("type"));
            // Each started intent must also resolve against the manifest, so every target screen
            // must be declared there.
            assertNotNull(main.getPackageManager().resolveActivity(started, 0));
        }
    }

    @Test
    public void bannersOpenTheirPageAndTheRealtimeScreen() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13900100001");
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.banner);
        // Banner items come from the server, so the test waits for at least two.
        TestSupport.waitFor(() -> banner.getChildCount() >= 2);
        Intent page = click(main, banner.getChildAt(0));
        assertEquals(ProgressWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("使用教程", page.getStringExtra("title"));
        assertEquals(StubServer.API + "/page/tutorial", page.getStringExtra("url"));
        assertEquals(RealtimeMergeActivity.class.getName(), click(main, banner.getChildAt(1)).getComponent().getClassName());
    }

    @Test
    public void theFloatingWindowRecognisesAndSavesItsRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.loggedIn(app, "13900100002");
        SealHttpAction server = new SealHttpAction(app);
        // Records FREE_ASR_MS minus 500 ms as already used before the window records. The check at
        // the end then reads the server's answer after the window has submitted its own time.
        server.asrRealtimeResultSubmit(String.valueOf(StubServer.FREE_ASR_MS - 500));
        TestSupport.microphone(16000);
        // The host binds the service: Robolectric hands its binder to the connection.
        ServiceController<FloatingControlService> controller = Robolectric.buildService(FloatingControlService.class).create();
        FloatingControlService service = controller.get();
        // Robolectric has no real binding, so any bindService call for this component receives the
        // binder from this service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatingControlService.class), service.onBind(null));

        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        click(main, main.findViewById(R.id.ll_float_write));
        // The tile opens a dialog, and its yes button sends the user to the overlay settings
        // screen.
        Intent overlay = click(main, ShadowDialog.getLatestDialog().findViewById(R.id.yes));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Overlays are allowed first, so that returning the settings result lets the screen create
        // the floating window.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> RecognitionFloatingWindow.instance != null);
        RecognitionFloatingWindow window = RecognitionFloatingWindow.instance;
        // The window starts the service. The test replays that intent into onStartCommand, which
        // must post a foreground notification.
        controller.withIntent(shadowOf(main).getNextStartedService()).startCommand(0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        window.playButton.performClick(); // no microphone yet: the permission window asks for it
        // The permission window adds its view to the window manager, where it is found by the
        // ll_record view it holds.
        View ask = ((ShadowWindowManagerImpl) Shadow.extract(window.windowManager)).getViews().stream()
                .filter(v -> v.findViewById(R.id.ll_record) != null).findFirst().get();
        ask.findViewById(R.id.ll_record).performClick();
        assertNotNull(window.floatingView); // collapsed to the bubble
        ActivityController<PermissionAct> asking = Robolectric.buildActivity(PermissionAct.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is delivered straight to the activity because the shadow shows no system
        // prompt. The activity must then finish.
        asking.get().onRequestPermissionsResult(120, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.get().isFinishing());
        asking.destroy(); // the window's timer sees the grant, expands and starts recognising
        TestSupport.waitFor(() -> window.textView.getText().toString().equals("语音 1.0 秒\r\n"));
        // Real time passes and queued main-thread work runs before the text is checked again.
        Thread.sleep(600);
        shadowOf(main.getMainLooper()).idle();
        assertEquals("语音 1.0 秒\r\n", window.textView.getText().toString()); // the tone ended: the text stays
        // The bubble view is null once the window has expanded.
        assertEquals(null, window.floatingView);
        shadowOf(main).clearNextStartedActivities(); // PermissionAct's request
        // Closing while recognition runs is refused with a toast.
        window.closeButton.performClick();
        assertEquals("请先停止语音识别", ShadowToast.getTextOfLatestToast());
        window.playButton.performClick();
        // A second tap on play stops recognition, which finishes asynchronously.
        TestSupport.waitFor(() -> !window.isRecording);
        window.closeButton.performClick();
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultTextActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("语音 1.0 秒\r\n", result.getStringExtra("audioText"));
        File wav = new File(result.getStringExtra("audioFilePath"));
        // The wav must hold at least 32044 bytes: a 44-byte header plus 2 × 16000 bytes of
        // samples.
        assertTrue(wav.getName().endsWith(".wav") && wav.length() >= 44 + 2 * 16000);
        assertEquals(356, new JSONObject(server.checkBeforeAsrRealtime()).getInt("code")); // the time was submitted
        // Closing must also clear the window's static instance and stop the service.
        assertTrue(RecognitionFloatingWindow.instance == null && !FloatingControlService.running);
    }

    @Test
    public void aDeniedMicrophoneRemovesThePermissionAlert() throws Exception {
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // A PermissionWindow is built directly, with null as its second argument, and shown
        // without the floating window.
        PermissionWindow asker = new PermissionWindow(main, null);
        asker.showPermissionWindow();
        ShadowWindowManagerImpl windows = Shadow.extract(asker.windowManager);
        windows.getViews().stream().filter(v -> v.findViewById(R.id.ll_record) != null).findFirst().get()
                .findViewById(R.id.ll_record).performClick();
        // The alert is the view added last, after the ll_record tap.
        View alert = windows.getViews().get(windows.getViews().size() - 1);
        ActivityController<PermissionAct> asking = Robolectric.buildActivity(PermissionAct.class, shadowOf(main).getNextStartedActivity()).setup();
        // The denial is delivered straight to the activity. After the activity is destroyed, the
        // alert must be removed from the window manager, which happens asynchronously.
        asking.get().onRequestPermissionsResult(120, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        asking.destroy();
        TestSupport.waitFor(() -> !windows.getViews().contains(alert));
    }
}
