/*
 * Drives the account screens against the stub server: registration, password reset and change,
 * settings with account deletion, profile editing and the me tab. Each test builds the real screen
 * with Robolectric, types into its fields and clicks its buttons. It then uses TestSupport.waitFor
 * to idle the main looper until the background reply lands. Results are checked on the server side
 * by logging in again through SealHttpAction, or locally through the session prefs. The helpers
 * type, logsIn and smsToken are shared by the tests.
 */
package com.zalvitro.audioedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.fragment.MeDouDianFragment;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.network.SealHttpAction;
import com.zalvitro.audioedit.util.network.async.AsyncTaskManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * True only when the reply's "code" is the string "200". optString gives "" when the key is
     * absent, so a reply without a code counts as a failed login.
     */
    static boolean logsIn(String phone, String password) throws Exception {
        return "200".equals(new JSONObject(new SealHttpAction(RuntimeEnvironment.getApplication()).loginWithPhone(phone, password)).optString("code"));
    }

    /**
     * Reflection is used because the reset loop holds a plain Activity. getField only finds public
     * fields, so each screen must declare smsToken public. A failed lookup becomes an
     * AssertionError, so the test fails instead of declaring checked exceptions.
     */
    static String smsToken(Activity a) {
        try {
            return (String) a.getClass().getField("smsToken").get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Checked first; without it, as the next test shows, the clicks stop at the agreement.
        a.agreeCheckBox.setChecked(true);
        type(a, R.id.et_phone, "13900000301");
        a.findViewById(R.id.btn_getsms).performClick();
        // smsToken is set once the SMS reply is handled on the main looper, and waitFor keeps
        // idling until then.
        TestSupport.waitFor(() -> a.smsToken != null);
        type(a, R.id.et_password, "pw301");
        type(a, R.id.et_password_comfirm, "pw301");
        // StubServer.smsCode returns the code the server issued for that token, so no message has
        // to be read.
        type(a, R.id.et_sms, StubServer.smsCode(a.smsToken));
        a.findViewById(R.id.btn_register).performClick();
        // The screen finishing is the signal that registration succeeded; the login that follows
        // proves it reached the server.
        TestSupport.waitFor(a::isFinishing);
        assertTrue(logsIn("13900000301", "pw301"));
    }

    @Test
    public void registerWithoutTheAgreementAsksForItFirst() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // With the box unchecked, the register click only shows the agreement toast.
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请勾选并阅读理解平台用户协议和隐私协议", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "13900000302");
        a.findViewById(R.id.btn_getsms).performClick();
        assertTrue(a.protocolDialog.isShowing());
        // Checked without idling the looper, so it only shows that the click opened the dialog
        // instead of setting a token at once.
        assertTrue(a.smsToken == null);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        TestSupport.register(RuntimeEnvironment.getApplication(), "13900000303", "old303");
        // PasswordSetActivity repeats PasswordForgotFirstActivity under another title (nothing starts it).
        for (Class<? extends Activity> screen : java.util.Arrays.asList(PasswordForgotFirstActivity.class, PasswordSetActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            type(a, R.id.et_phone, "13900000303");
            a.findViewById(R.id.btn_getsms).performClick();
            TestSupport.waitFor(() -> smsToken(a) != null);
            type(a, R.id.et_sms, StubServer.smsCode(smsToken(a)));
            // The screen's class name becomes the new password, for example "PasswordSetActivity",
            // so the login that follows proves this screen's reset and not the one before it.
            type(a, R.id.et_password, screen.getSimpleName());
            type(a, R.id.et_password_comfirm, screen.getSimpleName());
            a.findViewById(R.id.btn_next).performClick();
            TestSupport.waitFor(a::isFinishing);
            assertTrue(logsIn("13900000303", screen.getSimpleName()));
        }
    }

    @Test
    public void changePasswordWithTheSession() throws Exception {
        // loggedIn registers the account with the password "secret1" and stores its token in the
        // session prefs before the screen is built.
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13900000304");
        PasswordChangeActivity a = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        type(a, R.id.et_password, "changed304");
        type(a, R.id.et_password_new, "changed304");
        // This button submits the password change on this screen; finishing marks success.
        a.findViewById(R.id.btn_password_forget).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertTrue(logsIn("13900000304", "changed304"));
    }

    @Test
    public void settingsOpenTheAgreementAndDeleteTheAccount() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13900000305");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.tv_agreement).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the
        // following start.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ProgressWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ZZApplication.userAgreementUrl, web.getStringExtra("url"));
        a.findViewById(R.id.tv_change_password).performClick();
        assertEquals(PasswordChangeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.tv_delete_account).performClick();
        // On this dialog the negative button is the one that goes ahead with deletion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(a::isFinishing);
        assertEquals(LoginMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", new SharedPreferencesSettings(a).getString("tokenid", ""));
        // "secret1" is the password loggedIn registered, so the failed login shows the account is
        // gone on the server.
        assertFalse(logsIn("13900000305", "secret1"));
    }

    @Test
    public void reviseInfoUploadsTheAvatarAndSavesTheProfile() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13900000306");
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        // ffmpeg renders one 64x64 test-pattern frame as the PNG, which needs ffmpeg on the PATH.
        new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x64", "-frames:v", "1", png.getPath())
                .inheritIO().start().waitFor();
        // Granted before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ReviseInfoActivity a = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
        a.findViewById(R.id.headerLayout).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Delivers the picker's result as if the user had chosen the PNG.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // headerUrl fills in after the upload reply; it is compared with the server's userUrl
        // below.
        TestSupport.waitFor(() -> a.headerUrl.length() > 0);

        type(a, R.id.nickname, "小明");
        a.findViewById(R.id.genderlayout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        a.findViewById(R.id.btn_edit_save).performClick();
        TestSupport.waitFor(a::isFinishing);
        // The saved profile is read back from the server and not from the screen.
        JSONObject user = new JSONObject(new SealHttpAction(a).getUserData()).getJSONObject("data").getJSONObject("userInfo");
        assertEquals("小明", user.getString("userName"));
        assertEquals("2", user.getString("gender"));
        assertEquals(a.headerUrl, user.getString("userUrl"));
    }

    @Test
    public void meTabShowsTheUserTheAdAndLogsOut() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13900000307");
        // Set only for this test; the finally block restores false even when an assertion fails.
        ZZApplication.isReady = true;
        try {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            MeDouDianFragment f = new MeDouDianFragment();
            // commitNow attaches the fragment at once, so its views exist before the wait.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            // Waits for both the shown phone number and the visible ad image before checking the
            // cards.
            TestSupport.waitFor(() -> "13900000307".equals(f.phoneText.getText().toString()) && f.adImage.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, f.vipCard.getVisibility());
            assertEquals(View.GONE, f.openedVipCard.getVisibility());
            assertEquals("v1.0", f.versionText.getText().toString());
            assertTrue(new SharedPreferencesSettings(host).getString("userCode", "").length() > 0);

            f.avatarImage.performClick();
            assertEquals(ReviseInfoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            f.rechargeButton.performClick();
            assertEquals(VipPayActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

            // the user info is asked for on view creation and on resume: let both replies land before logging out
            TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) AsyncTaskManager.getInstance(host).executor).getActiveCount() == 0);
            // Handles the replies already posted to the main looper, after the executor has gone
            // idle, before the logout click.
            shadowOf(Looper.getMainLooper()).idle();
            f.logoutLayout.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // After logout, the name line shows the un_login string and the token is cleared.
            TestSupport.waitFor(() -> host.getString(R.string.un_login).equals(f.nameText.getText().toString()));
            assertEquals("", new SharedPreferencesSettings(host).getString("tokenid", ""));
        } finally {
            ZZApplication.isReady = false;
        }
    }
}
