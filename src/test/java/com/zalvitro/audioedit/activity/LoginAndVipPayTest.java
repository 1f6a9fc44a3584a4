/*
 * Covers login and the VIP purchase flow against the stub server. The first test registers over
 * HTTP, logs in through LoginMainActivity with a wrong password and then the right one, and checks
 * the session prefs. The second builds VipPayActivity for a logged-in user and inspects a plan
 * row. It then follows both pay buttons into PayWebActivity, checking the toast shown when the
 * page is closed and the HTML page that is loaded.
 */
package com.zalvitro.audioedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.TestSupport;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAndVipPayTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void loginStoresTheSessionAndAWrongPasswordShowsTheServerMessage() throws Exception {
        // The account is made over HTTP, so only the login screen itself is under test.
        TestSupport.register(RuntimeEnvironment.getApplication(), "13800000001", "secret1");
        LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) activity.findViewById(R.id.et_password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The toast text comes from the server's reply for a wrong password.
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // Finishing marks a successful login; the prefs below hold the session it stored.
        TestSupport.waitFor(activity::isFinishing);
        SharedPreferencesSettings settings = new SharedPreferencesSettings(activity);
        assertEquals("13800000001", settings.getString("userPhone", ""));
        assertTrue(settings.getString("tokenid", "").length() > 0);
    }

    @Test
    public void anOrderOpensThePayPageAndClosingItReportsUnpaid() throws Exception {
        TestSupport.loggedIn(RuntimeEnvironment.getApplication(), "13800000002");
        VipPayActivity activity = Robolectric.buildActivity(VipPayActivity.class).setup().get();
        RecyclerView specs = activity.findViewById(R.id.recyclerview_payment);
        // ll_wechat becomes visible once the plans have loaded, which is why the wait uses it.
        TestSupport.waitFor(() -> activity.findViewById(R.id.ll_wechat).getVisibility() == android.view.View.VISIBLE);
        assertEquals(5, specs.getAdapter().getItemCount()); // header, three specs, footer
        // The holder is built and bound by hand, so row 2 can be read without scrolling or layout.
        // With the header at 0, row 2 is the second plan.
        RecyclerView.ViewHolder holder = specs.getAdapter().createViewHolder(specs, specs.getAdapter().getItemViewType(2));
        specs.getAdapter().bindViewHolder(holder, 2);
        android.view.View year = holder.itemView;
        assertEquals("年度会员", ((TextView) year.findViewById(R.id.tv_pay_title)).getText().toString());
        assertEquals("仅需0.46元/天", ((TextView) year.findViewById(R.id.tv_value_desc1)).getText().toString());

        activity.findViewById(R.id.ll_wechat).performClick();
        // The pay page starts only after the order reply is handled on the main looper.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent payPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), payPage.getComponent().getClassName());
        assertTrue(payPage.getStringExtra("url").contains("/pay/page?order="));

        PayWebActivity pay = Robolectric.buildActivity(PayWebActivity.class, payPage).setup().get();
        // Backing out of the unpaid page leads to the unpaid toast awaited next.
        pay.onBackPressed();
        TestSupport.waitFor(() -> "订单未支付！".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(activity);

        // an Alipay order's sign is the page itself, shown as HTML
        activity.findViewById(R.id.ll_alipay).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        PayWebActivity alipay = Robolectric.buildActivity(PayWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // This page arrives through loadDataWithBaseURL rather than a URL, so the shadow's last
        // loaded data is read.
        String page = shadowOf(alipay.webView).getLastLoadDataWithBaseURL().data;
        // The page is passed as the assertion message, so a failure prints what was loaded.
        assertTrue(page, page.startsWith("<html>") && page.contains("支付服务不可用"));
    }
}
