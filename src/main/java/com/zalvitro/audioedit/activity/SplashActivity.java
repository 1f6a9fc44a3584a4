/*
 * Holds app start until the user agrees to the privacy terms, then fetches a remote switch
 * configuration and always ends by opening NewMainActivity. onCreate either shows the consent
 * dialog or, when consent is already stored, calls initUmeng and issues request 8; the dialog's
 * agree button does the same after saving consent. Request 8 runs action.getAppAd in
 * doInBackground. onSuccess or onFailure then parses or drops the reply, sets static flags on
 * ZZApplication, and funnels into applyAdSwitch, which sets ZZApplication.isReady, navigates and
 * finishes the splash.
 */
package com.zalvitro.audioedit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.util.ScreenUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.network.http.HttpException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    /**
     * Preference store read for the consent flag in onCreate and written by the dialog's agree
     * button.
     */
    public SharedPreferencesSettings settings;
    /**
     * Kept so showPrivacyDialog can skip building a second dialog while one is still showing, and
     * so the button handlers can dismiss it.
     */
    public Dialog privacyDialog;

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {

        // Only request code 8 produces work; any other code yields null, which onSuccess treats as
        // a failed fetch and sends through applyDefaultAdSwitch(false).
        switch (requestCode) {
            case 8:
                return action.getAppAd();
            default:
                break;
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {

        // A null result still moves on to the main screen, with the switch off.
        if (obj != null) {
            switch (requestCode) {
                case 8:
                    try {
                        JSONObject jsonObject = new JSONObject((String) obj);
                        int code = jsonObject.getInt("code");
                        // A code other than 200, an empty data array or any parse exception all
                        // end in applyAdSwitch(false, ""), so the user leaves the splash even on a
                        // malformed reply.
                        if (code == 200) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {

                                // Only the first element of data is read; any further elements are
                                // ignored.
                                JSONObject data = jsonArray.getJSONObject(0);
                                String is_ad = data.getString("switchStatus");
                                // These defaults apply when the matching key is absent: no
                                // whitelist, logs off, empty remark.
                                String white_list = "";
                                String isLog = "0";
                                String remark = "";

                                if (data.has("switchUrl")) {
                                    white_list = data.getString("switchUrl");
                                    // A JSON null read as a string can come back as the text
                                    // "null", so that spelling in any letter case is treated the
                                    // same as empty.
                                    if (TextUtils.isEmpty(white_list) || "null".equals(white_list.toLowerCase())) {
                                        white_list = "";
                                    }
                                }
                                // When switchJiami is missing, isLog keeps its default "0" and
                                // logging stays off; an empty or "null" value also maps to "0".
                                if (data.has("switchJiami")) {
                                    isLog = data.getString("switchJiami");
                                    if (isLog == null)
                                    {
                                        isLog = "";
                                    }
                                    if (TextUtils.isEmpty(isLog) || "null".equals(isLog.toLowerCase())) {
                                        isLog = "0";
                                    }
                                }
                                // Any value other than exactly "0", for example "1" or "yes",
                                // turns logs on.
                                if ("0".equals(isLog)) {
                                    ZZApplication.enableLogs = false;
                                } else {
                                    ZZApplication.enableLogs = true;
                                }
                                if (data.has("switchRemark")) {
                                    remark = data.getString("switchRemark");
                                    if (TextUtils.isEmpty(remark) || "null".equals(remark.toLowerCase())) {
                                        remark = "";
                                    }
                                }
                                // Assigned even when empty, so a value left from an earlier fetch
                                // is overwritten.
                                ZZApplication.defaultSourceCode = remark;

                                // Only the exact string "1" enables the switch; the whitelist is
                                // passed either way but only matters when the switch is enabled.
                                if ("1".equals(is_ad)) {
                                    applyAdSwitch(true, white_list);
                                } else {
                                    applyAdSwitch(false, white_list);
                                }

                            } else {
                                applyAdSwitch(false, "");
                            }
                        } else {
                            applyAdSwitch(false, "");
                        }
                    } catch (Exception e) {
                        applyAdSwitch(false, "");
                    }

                default:
                    break;
            }
        } else {
            applyDefaultAdSwitch(false);
        }
    }

    @Override
    public void onFailure(int requestCode, int responseCode, Object obj) {
        // A network failure shows a short toast and still continues to the main screen with the
        // switch off.
        Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        applyDefaultAdSwitch(false);
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalash);
        StatusBarCompat.enableTranslucent(this);
        ZZApplication.getInstance().addActivity(this);
        settings = new SharedPreferencesSettings(this);
        // 用户是否已同意隐私协议
        boolean isAgree = settings.getBoolean("IS_AGREE_PRIVACY_PROTOCOL", false);
        // initUmeng and request 8 run only once consent is on record; until then the dialog has to
        // be accepted first.
        if (!isAgree)
        {
            showPrivacyDialog();
        }else {
            ZZApplication.getInstance().initUmeng();
            request(8);
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the permission outcome, the user is sent straight to the main screen.
        gotoMainActivity();
    }

    /**
     * Reads the installed package's versionCode; if the lookup fails for any reason the result is
     * the fallback 1.
     */
    public int getVersionCode(Context ctx) {
        int versionCode = 1;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {}
        return versionCode;
    }

    /**
     * Single exit point for the fetch: every onSuccess and onFailure path reaches here, stores the
     * final flag in ZZApplication.isReady and navigates. white_list is read as one integer version
     * code; when it parses and equals the installed versionCode, an enabled switch is forced off
     * for that build. Example: white_list "57" with versionCode 57 gives isReady false although
     * isAdEnable came in true; with versionCode 58 it stays true.
     */
    public void applyAdSwitch(boolean isAdEnable, String white_list) {

        int versionCode = getVersionCode(this);
        // Used when white_list is empty or not a number, so the comparison below matches only if
        // the installed versionCode equals this value.
        int white_versionCode = 100000000;
        try {
            white_versionCode = Integer.parseInt(white_list);
        } catch (Exception ex) {}
        if (isAdEnable && white_versionCode == versionCode) {
            isAdEnable = false;
        }
        ZZApplication.isReady = isAdEnable;
        String s = " ZZApplication.isShowAd ==>" + ZZApplication.isReady;

        gotoMainActivity();

    }
    /**
     * finish() takes the splash off the back stack, so Back from the main screen does not return
     * here.
     */
    public void gotoMainActivity() {

        startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
        finish();
    }

    /**
     * For paths with no server data: the whitelist is empty, so only isAdOpen decides the flag.
     */
    public void applyDefaultAdSwitch(boolean isAdOpen) {
        applyAdSwitch(isAdOpen, "");
    }

    public void showPrivacyDialog() {
        try {
            // Stops a second consent dialog from stacking on the first if this is called again
            // while it is visible.
            if(privacyDialog != null && privacyDialog.isShowing()){
                return;
            }
            privacyDialog = new Dialog(this, R.style.dialog_default_style);

            View inflate = LayoutInflater.from(this).inflate(R.layout.customview_privacy_protocol, null);
            privacyDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(getResources().getColor(R.color.transparent)));
            privacyDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The window feature has to be requested before setContentView; Android rejects the
            // request once content has been added.
            privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            privacyDialog.setContentView(inflate);
            privacyDialog.getWindow().setWindowAnimations(
                    R.style.AppBaseTheme);
            WindowManager.LayoutParams lp = privacyDialog.getWindow()
                    .getAttributes();
            privacyDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // Back and outside touches are both blocked, so the only ways out are the agree and
            // disagree buttons.
            privacyDialog.setCancelable(false);
            privacyDialog.setCanceledOnTouchOutside(false);
            LinearLayout ll_layout = (LinearLayout) privacyDialog
                    .findViewById(R.id.ll_layout);

            // 获取自定义Dialog布局中的控件
            ViewGroup.LayoutParams layoutParams = ll_layout.getLayoutParams();
            ScreenUtil.initScreenMetrics(this);
            // The content container's width is replaced by the size ScreenUtil computes,
            // overriding the width declared in the layout.
            layoutParams.width = ScreenUtil.computeScaledSize();
            ll_layout.setLayoutParams(layoutParams);
            TextView tv_title = privacyDialog.findViewById(R.id.content);
            CharSequence splitText = getText(R.string.privacy_protocol_content);
            // A two-character prefix is prepended and colored transparent, so it takes up space
            // and reads as a first-line indent without being seen.
            SpannableStringBuilder ssb = new SpannableStringBuilder("缩进" + splitText);
            ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, "缩进".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv_title.setText(ssb);
            // ScrollingMovementMethod lets long consent text scroll inside the TextView.
            tv_title.setMovementMethod(ScrollingMovementMethod.getInstance());

            TextView privacy_protocol_content1 = privacyDialog.findViewById(R.id.privacy_protocol_content1);
            // The paint flags are replaced with the underline flag so the link text is drawn
            // underlined.
            privacy_protocol_content1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacy_protocol_content1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user agreement URL from ZZApplication in ProgressWebActivity; the
                    // dialog stays open underneath.
                    ProgressWebActivity.launch(SplashActivity.this, getString(R.string.privacy_protocol_content1), ZZApplication.userAgreementUrl);
                }
            });

            TextView privacy_protocol_content2 = privacyDialog.findViewById(R.id.privacy_protocol_content2);
            privacy_protocol_content2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            privacy_protocol_content2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressWebActivity.launch(SplashActivity.this, getString(R.string.privacy_protocol_content2), ZZApplication.privacyPolicyUrl);
                }
            });

            TextView tvYes = ((TextView) privacyDialog
                    .findViewById(R.id.yes));
            tvYes.setText(getString(R.string.privacy_protocol_agree));
            privacyDialog.findViewById(R.id.yes).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Consent is saved before the request, so the next launch skips the
                            // dialog and goes straight to request 8.
                            settings.putBoolean("IS_AGREE_PRIVACY_PROTOCOL", true);
                            ZZApplication.getInstance().initUmeng();
                            request(8);
                            SplashActivity.this.privacyDialog.dismiss();
                        }
                    });
            privacyDialog.findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            TextView tvNo = ((TextView) privacyDialog
                    .findViewById(R.id.cancel));
            tvNo.setText(getString(R.string.privacy_protocol_unagree));
            privacyDialog.findViewById(R.id.cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining closes the dialog and finishes the splash without saving
                            // consent, so no request is made and the dialog shows again on the
                            // next launch.
                            SplashActivity.this.privacyDialog.dismiss();
                            finish();
                        }
                    });

            privacyDialog.show();
        } catch (Exception e) {
            // An exception while building the dialog is only printed; the splash then stays on
            // screen with no dialog and no navigation.
            e.printStackTrace();

        }
    }
}
