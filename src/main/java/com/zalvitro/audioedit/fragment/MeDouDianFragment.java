/*
 * Shows the signed-in user's profile page: name, phone, avatar, membership state and expiry, one
 * promotional banner, and shortcuts to settings, policies, payment, sharing and support.
 * updateUserView reads the stored session from SharedPreferencesSettings and, when a token and
 * phone are present, issues action 4; when ZZApplication.isReady is set it also issues action 52.
 * doInBackground runs each action's HTTP call, and onSuccess parses the returned JSON into the
 * shared preferences, the views and the ad fields. onClick then reads those stored values and ad
 * fields to route taps. initViews must run before any of the other methods, because they all use
 * the views and the settings object it assigns.
 */
package com.zalvitro.audioedit.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.ProgressWebActivity;
import com.zalvitro.audioedit.activity.ReviseInfoActivity;
import com.zalvitro.audioedit.activity.SettingActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.TimeUtils;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.CircleImageView;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.RoundImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeDouDianFragment extends BaseAsyncLazyFragment implements View.OnClickListener {

    public CircleImageView avatarImage;
    public Button rechargeButton;
    public TextView nameText;
    public FrameLayout vipLayout;
    public TextView versionText;
    public TextView phoneText;
    public TextView vipExpireText;
    public TextView vipHintText;
    public View settingLayout;
    public View logoutLayout;
    public View vipCard;
    public View customerServiceLayout;
    public View complaintsLayout;
    public TextView complaintsText;
    public View openedVipCard;
    public View reminderLayout;
    public LinearLayout privacyLayout;
    public LinearLayout userAgreementLayout;
    public View shareLayout;
    public RoundImageView adImage;
    public View docLayout;
    public SharedPreferencesSettings settings;

    //Ad
    public String adContent = "";
    public String adRemarks = "";
    public int adGoType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_duodian_mine;
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public void initViews() {
        // updateUserView and onClick both read session keys through this object, so it must be
        // created before either runs.
        settings = new SharedPreferencesSettings(getActivity());
        vipLayout = (FrameLayout) findView(R.id.fl_vip);
        // The VIP panel and the share entry are shown or hidden once here from
        // ZZApplication.isReady; they are not re-evaluated on later refreshes.
        if (ZZApplication.isReady) {
            vipLayout.setVisibility(View.VISIBLE);
        } else {
            vipLayout.setVisibility(View.GONE);
        }

        adImage = (RoundImageView) findView(R.id.iv_ad);
        adImage.setOnClickListener(this);
        privacyLayout = (LinearLayout) findView(R.id.ll_ys);
        userAgreementLayout = (LinearLayout) findView(R.id.ll_yh);
        privacyLayout.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);

        vipHintText = (TextView) findView(R.id.tv_vip_hint);
        vipHintText.setOnClickListener(this);

        shareLayout = findView(R.id.ll_share);
        shareLayout.setOnClickListener(this);
        if(ZZApplication.isReady) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }
        vipCard = findView(R.id.cs_vip);
        vipCard.setOnClickListener(this);
        openedVipCard = findView(R.id.cs_opened_vip);
        rechargeButton = (Button) findView(R.id.btn_recharge);
        rechargeButton.setOnClickListener(this);

        reminderLayout = findView(R.id.ll_reminder);
        reminderLayout.setOnClickListener(this);
        settingLayout = findView(R.id.ll_setting);
        settingLayout.setOnClickListener(this);
        customerServiceLayout = findView(R.id.ll_customer_service);
        customerServiceLayout.setOnClickListener(this);

        docLayout = findView(R.id.ll_doc);
        docLayout.setOnClickListener(this);

        complaintsLayout = findView(R.id.ll_complaints);
        complaintsLayout.setOnClickListener(this);
        complaintsText = (TextView) findView(R.id.tv_complaints);
        complaintsText.setText("投诉与退款");

        logoutLayout = findView(R.id.rl_logout);
        logoutLayout.setOnClickListener(this);

        nameText = (TextView) findView(R.id.textView_my_name);
        versionText = (TextView) findView(R.id.tv_version);
        // getVersionName returns "" on any failure, so the label then reads just "v".
        versionText.setText("v" + getVersionName(getActivity()));
        avatarImage = (CircleImageView) findView(R.id.circleImageView_my_img);
        avatarImage.setOnClickListener(this);

        nameText.setOnClickListener(this);

        phoneText = (TextView) findView(R.id.textView_phone);
        vipExpireText = (TextView) findView(R.id.textView_vips);
    }

    /**
     * A session counts as present only when both the "tokenid" and "userPhone" preferences are
     * non-empty. Without one, the view is reset locally with no request. With one, action 4
     * fetches fresh user data and onSuccess fills the view. The banner request (52) is sent on
     * every call while ZZApplication.isReady holds, whether or not a user is signed in.
     */
    public final void updateUserView() {
        String tokenid = settings.getString("tokenid", "");
        String userCode = settings.getString("userPhone", "");

        if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userCode)) {
            nameText.setText(R.string.un_login);
            phoneText.setVisibility(View.GONE);
            phoneText.setText("");
            avatarImage.setImageResource(R.mipmap.ic_default_avatar);
            logoutLayout.setVisibility(View.GONE);

            vipExpireText.setVisibility(View.GONE);
            vipExpireText.setText("");

            // Logged-out users see the purchase card rather than the opened-VIP card.
            updateVipState(false);
        } else {

            phoneText.setVisibility(View.VISIBLE);
            // Only the phone row is made visible here; name, avatar, logout entry and VIP cards
            // keep their previous state until onSuccess handles action 4.
            requestData(4);
        }

        if(ZZApplication.isReady) {
            complaintsLayout.setVisibility(View.GONE);
            requestData(52);
        } else {
            complaintsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Any lookup exception is swallowed and versionName keeps its initial "", so callers never
     * receive null.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * Keeps exactly one of the two cards visible: true shows the opened-VIP card, false shows the
     * purchase card.
     */
    public void updateVipState(boolean isVip) {
        if (isVip) {
            vipCard.setVisibility(View.GONE);
            openedVipCard.setVisibility(View.VISIBLE);
        } else {
            vipCard.setVisibility(View.VISIBLE);
            openedVipCard.setVisibility(View.GONE);
        }
    }

    @Override
    public Object doInBackground(int action, String id) throws HttpException {
        switch (action) {
            case 4:
                return httpAction.getUserData();
            case 52:
                try {
                    return httpAction.getBannerList();
                } catch (HttpException e) {
                    e.printStackTrace();
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first display, onViewCreated and onResume both run, so the status bar is set and the
        // user refresh is issued twice.
        setStatusBarColor();
        updateUserView();
    }

    @Override
    public void onClick(View view) {
        // Read on every tap, so the login check below reflects the latest stored session,
        // including one cleared by logout.
        String tokenid = settings.getString("tokenid", "");
        String userCode = settings.getString("userPhone", "");
        switch (view.getId()) {
            case R.id.rl_logout:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("确定要退出账号吗？");
                // The positive button only dismisses. Logging out is on the negative button.
                builder.setPositiveButton("我再想想", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Blanks every stored profile key. updateUserView then sees an empty token
                        // and switches the page to the logged-out state.
                        settings.putString("tokenid", "");
                        settings.putString("userCode", "");
                        settings.putString("userPhone", "");
                        settings.putString("userName", "");
                        settings.putString("userUrl", "");
                        settings.putString("vipState", "");
                        settings.putString("vipTime", "");
                        settings.putString("vipDay", "");
                        settings.putString("gender", "");
                        settings.putString("birthDay", "");
                        updateUserView();
                    }
                });
                builder.show();
                break;
            case R.id.iv_ad:
                // goType values other than 0 to 3 reach the break and do nothing.
                if(adGoType == 0) {//None
                    return;
                } else if(adGoType == 1) {//URL
                    // Same argument order as the policy links below: remarks in the slot those
                    // links use for their string resource, goContent as the address.
                    ProgressWebActivity.launch(getActivity(),adRemarks,adContent);
                } else if(adGoType == 2) {//Open Browser
                   // Any failure to start the view intent, such as no app able to handle the URI,
                   // is swallowed silently.
                   try {
                       Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adContent));
                       startActivity(intent);
                   } catch (Exception e) {

                   }
                } else if(adGoType == 3) {//Open Market
                    // Picks a store app package from the build channel. For example, channel
                    // "vivo101" falls into the third group. Unknown channels pass "", which leaves
                    // the market intent without a target package so the system resolves it.
                    if("yingyongbao".equals(ZZApplication.channel)) {
                        openMarket(adContent,"com.tencent.android.qqdownloader");
                    } else if("huawei".equals(ZZApplication.channel) ||
                            "huawei2".equals(ZZApplication.channel) ||
                            "huawei101".equals(ZZApplication.channel) ||
                            "huawei101build2".equals(ZZApplication.channel)) {
                        openMarket(adContent,"com.huawei.appmarket");
                    } else if ("honor".equals(ZZApplication.channel)) {
                        openMarket(adContent,"com.hihonor.appmarket");
                    } else if ("vivo".equals(ZZApplication.channel) ||
                            "vivo2".equals(ZZApplication.channel) ||
                            "vivo101".equals(ZZApplication.channel)) {
                        openMarket(adContent,"com.bbk.appstore");
                    } else if ("xiaomi".equals(ZZApplication.channel)) {
                        openMarket(adContent,"com.xiaomi.market");
                    } else if ("app360".equals(ZZApplication.channel)) {
                        openMarket(adContent,"com.qihoo.appstore");
                    } else {
                        openMarket(adContent,"");
                    }
                }
                break;
            case R.id.ll_ys:
                ProgressWebActivity.launch(getActivity(),getString(R.string.private_intro),ZZApplication.privacyPolicyUrl);
                break;
            case R.id.ll_yh:
                ProgressWebActivity.launch(getActivity(),getString(R.string.auth_intro),ZZApplication.userAgreementUrl);
                break;
            case R.id.cs_vip:
            case R.id.tv_vip_hint:
            case R.id.btn_recharge:
                // Payment requires a session; without one, the user is sent to login first.
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userCode)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), VipPayActivity.class));
                }
                break;
            case R.id.textView_my_name:
            case R.id.circleImageView_my_img:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userCode)) {
                    startActivity(new Intent(getActivity(), LoginMainActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), ReviseInfoActivity.class));
                }
                break;
            case R.id.ll_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_customer_service:
                showCustomerServiceDialog();
                break;
            case R.id.ll_share: {
                // The shared text is ZZApplication.shareText followed directly by a store detail
                // link that ends in this app's own package name.
                String shareText = ZZApplication.shareText + "https://sj.qq.com/myapp/detail.htm?apkName=" + getActivity().getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(shareIntent, "分享到"));
                break;
            }
        }
    }

    /**
     * pkg is the target app's package id and is placed into a market details URI. An empty pkg
     * returns without doing anything. An empty market leaves the intent unrestricted. Exceptions,
     * such as the requested store app not being installed, are printed and ignored.
     */
    public void openMarket(String pkg,String market) {
        try{
            if(TextUtils.isEmpty(pkg)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkg);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            if(!TextUtils.isEmpty(market)) {
                marketIntent.setPackage(market);
            }
            // NEW_TASK lets the store open in its own task.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(marketIntent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(int action, Object result) {
        // The progress dialog is dismissed before the null check, so it closes even when a failed
        // banner request returned null.
        DialogMaker.dismissDialog();
        if (result == null) return;
        // Both handled actions return a JSON string; any parse failure below is caught per case
        // and leaves the view as it was.
        String json = (String) result;
        switch (action) {
            case 4: {
                try {
                    JSONObject obj = new JSONObject(json);
                    // Only code "200" is accepted. Any other code is treated as an invalid
                    // session, and the stored profile is wiped.
                    if ("200".equals(obj.optString("code"))) {
                        // getJSONObject and getString throw when data, token or userInfo is
                        // missing, which skips all updates. The userInfo fields use optString and
                        // default to "" when absent.
                        JSONObject datas = obj.getJSONObject("data");
                        String token = datas.getString("token");
                        JSONObject userinfo = datas.getJSONObject("userInfo");
                        String userCode = userinfo.optString("userCode");
                        String userPhone = userinfo.optString("userPhone");
                        String userName = userinfo.optString("userName");
                        String userUrl = userinfo.optString("userUrl");
                        String vipState = userinfo.optString("vipState");

                        String vipTime = userinfo.optString("vipTime");
                        String vipDay = userinfo.optString("vipDay");
                        String gender = userinfo.optString("gender");
                        String birthDay = userinfo.optString("birthDay");
                        // optString yields the text "null" for a JSON null value, so that text is
                        // normalised to "" along with empty names.
                        if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                            userName = "";
                        }
                        settings.putString("tokenid", token);
                        settings.putString("userCode", userCode);
                        settings.putString("userPhone", userPhone);
                        settings.putString("userName", userName);
                        settings.putString("userUrl", userUrl);
                        settings.putString("vipState", vipState);
                        settings.putString("vipTime", vipTime);
                        settings.putString("vipDay", vipDay);
                        settings.putString("gender", gender);
                        settings.putString("birthDay", birthDay);
                        // Only a vipState of "1", after trimming, counts as a member.
                        if ("1".equals(vipState.trim())) {
                            updateVipState(true);
                        } else {
                            updateVipState(false);
                        }
                        if (TextUtils.isEmpty(userName)) {
                            // With no name set, the label becomes the app name followed directly
                            // by the user code. For example, code 1001 gives the app name then
                            // "1001".
                            nameText.setText(getString(R.string.app_name) + userCode);
                        } else {
                            nameText.setText(userName);
                        }
                        phoneText.setText(userPhone);
                        phoneText.setVisibility(View.VISIBLE);

                        // Same "null" normalisation as the name, so an absent expiry hides the row
                        // rather than showing the literal text.
                        if(vipTime == null || "null".equals(vipTime)) {
                            vipTime = "";
                        }
                        if (TextUtils.isEmpty(vipTime)) {
                            vipExpireText.setText(vipTime);
                            vipExpireText.setVisibility(View.GONE);
                        } else {
                            // The expiry text is formatted in both branches; ZZApplication.isReady
                            // only decides whether the row is visible.
                            if (ZZApplication.isReady) {
                                vipExpireText.setText(vipTime);
                                vipExpireText.setText("会员到期时间: " + TimeUtils.formatTime(vipTime, null));
                                vipExpireText.setVisibility(View.VISIBLE);
                            } else {
                                vipExpireText.setText(vipTime);
                                vipExpireText.setText("会员到期时间: " + TimeUtils.formatTime(vipTime, null));
                                vipExpireText.setVisibility(View.GONE);
                            }
                        }
                        // Image loading failures are caught here so they cannot skip the logout
                        // row being shown below.
                        try {
                            RequestOptions options = new RequestOptions()
                                    .centerCrop()
                                    .placeholder(R.drawable.mine_image_defaul_n)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL);
                            Glide.with(getActivity())
                                    .load(userUrl)
                                    .apply(options)
                                    .into(avatarImage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        logoutLayout.setVisibility(View.VISIBLE);
                    } else {
                        // Clears the same keys as logout. updateUserView then shows the logged-out
                        // state, and the server's message is shown as a toast.
                        settings.putString("tokenid", "");
                        settings.putString("userCode", "");
                        settings.putString("userPhone", "");
                        settings.putString("userName", "");
                        settings.putString("userUrl", "");
                        settings.putString("vipState", "");
                        settings.putString("vipTime", "");
                        settings.putString("vipDay", "");
                        settings.putString("gender", "");
                        settings.putString("birthDay", "");
                        updateUserView();
                        Toast.makeText(getActivity(), obj.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 52: {
                try {
                    JSONObject obj = new JSONObject(json);
                    // A non-"200" code leaves the banner and the ad fields unchanged.
                    if ("200".equals(obj.optString("code"))) {
                        JSONArray datas = obj.getJSONArray("data");
                        if(datas.length() == 0) {
                            adImage.setVisibility(View.GONE);
                        } else {
                            adImage.setVisibility(View.VISIBLE);
                            // Only the first banner is used. The fields are assigned in order, so
                            // a missing goType throws after remarks and content were already
                            // updated, leaving the previous adGoType in place.
                            JSONObject item = datas.getJSONObject(0);
                            String imgUrl = item.getString("imgUrl");
                            adRemarks = item.getString("remarks");
                            adContent = item.getString("goContent");
                            adGoType = item.getInt("goType");

                            // The image view is made visible before this check and hidden again if
                            // the URL is blank after trimming.
                            if(TextUtils.isEmpty(imgUrl.trim())) {
                                adImage.setVisibility(View.GONE);
                            } else {
                                Glide.with(getActivity()).load(imgUrl).into(adImage);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onFailure(int action, int errType, Object result) {
        DialogMaker.dismissDialog();
    }

    /**
     * Re-applied on each resume and each time the fragment is unhidden, since another page may
     * have changed the status bar colour.
     */
    public final void setStatusBarColor() {
        int statusColorId = R.color.de_title_bg;
        StatusBarCompat.setStatusBarColor(getActivity(), getActivity().getResources().getColor(statusColorId));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setStatusBarColor();
            updateUserView();
        }
    }

    /**
     * An informational dialog with a close button and a neutral button that copies a fixed support
     * contact number to the clipboard, then confirms with a toast.
     */
    public final void showCustomerServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("客服上班时间：周一至周五 09:00 - 18:00");

        builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setNeutralButton("复制客服QQ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ClipboardManager clipboardManager =
                        (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Label", "123456789");
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(getActivity(), "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });

        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        setStatusBarColor();
        updateUserView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
