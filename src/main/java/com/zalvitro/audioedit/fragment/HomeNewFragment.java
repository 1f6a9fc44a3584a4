/*
 * Home screen fragment that fetches a banner list and a notice text, shows them, and sends taps on
 * its feature tiles to the matching activities. Each fetch is started by requestData with a
 * request id, and doInBackground and onSuccess both branch on that same id to fetch and then parse
 * the response. Banner taps and the floating-write tile read the saved token and phone number and
 * send users without them to the login screen. The floating-write path checks the overlay
 * permission, asks for it through a dialog and the system settings screen, then binds to a
 * floating service. That service is held in a static field shared by every instance of this
 * fragment, and onDestroy releases the binding.
 */
package com.zalvitro.audioedit.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.PeiyinActivity;
import com.zalvitro.audioedit.activity.ProgressWebActivity;
import com.zalvitro.audioedit.activity.realtime.AudioDealHomeActivity;
import com.zalvitro.audioedit.activity.realtime.AudioPromptAct;
import com.zalvitro.audioedit.activity.realtime.RealtimeFanYiActivity;
import com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity;
import com.zalvitro.audioedit.activity.realtime.RecorderAct;
import com.zalvitro.audioedit.activity.realtime.TextFanYiActivity;
import com.zalvitro.audioedit.activity.video.NativeVideo2AudioActivity;
import com.zalvitro.audioedit.activity.video.NativeVideo2TextActivity;
import com.zalvitro.audioedit.activity.video.UrlParseGetTextOnlineAsyncActivity;
import com.zalvitro.audioedit.activity.video.UrlParseVideoActivity;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.ScreenUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.entity.BannerEntity;
import com.zalvitro.audioedit.util.floating.FloatingControlService;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.ScrollTextView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles the notice close icon and every feature tile, because each of them registers
 * this fragment as its listener in initViews.
 */
public class HomeNewFragment extends BaseAsyncLazyFragment implements View.OnClickListener {
    public FrameLayout bgLayout;
    public LinearLayout realtimeRecordLayout, fanyiLayout, realtimeFanyiLayout, getVideoLayout, audioFromVideoLayout, audio2txtLayout, video2txtLayout, onlineVideo2txtLayout;
    public LinearLayout audioFormatLayout, nativeAudioCutLayout, audioJoinLayout, text2audioLayout, floatWriteLayout, recorderTiciLayout;
    public Banner banner;
    public LinearLayout recorderLayout;
    /**
     * Starts empty; initViews replaces it with the argument value and then with any stored
     * preference value.
     */
    public String category = "";
    /**
     * Rebuilt on every successful banner response. Its order matches the image list given to the
     * banner, so a click position indexes straight into it.
     */
    public List<BannerEntity> bannerList = new ArrayList<>();
    public RelativeLayout bannerLayout;
    public SharedPreferencesSettings prefs;
    public ScrollTextView adContentView;
    public ImageView closeMsgIcon;
    public View topMsgView;
    /**
     * Static, so a fragment instance created later can reuse an already bound service instead of
     * binding again; set and cleared by the connection callbacks and by onDestroy.
     */
    public static FloatingControlService floatingService;
    public ServiceConnection floatingConnection;
    /**
     * Set to true only in onServiceConnected; onDestroy unbinds only while it is true.
     */
    public boolean serviceBound = false;
    /**
     * Kept so that showOverlayAuthDialog can tell whether a dialog is already on screen and avoid
     * stacking a second one.
     */
    public Dialog overlayAuthDialog;


    @Override
    public void onSuccess(int what, Object result) {
        // The loading dialog is dismissed before anything else, so it closes even when the result
        // is null or parsing fails.
        DialogMaker.dismissDialog();
        if (result == null) {
            return;
        }
        String json = null;
        switch (what) {
            // Banner response. Each entry's fields are stored under other names: id goes to
            // remark, goContent to title, goType to link, imgUrl to imageUrl and remarks to
            // description. The click handler depends on this mapping.
            case 97:
                try {
                    json = (String) result;
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.optString("code");
                    // optString returns "" for a missing code, so such a response and any non-200
                    // code leave the current banners unchanged.
                    if ("200".equals(code)) {
                        // getJSONArray throws if data is absent; the catch below then runs before
                        // clear(), so the previous list survives.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        bannerList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            BannerEntity bannerEntity = new BannerEntity();
                            // getString throws on any missing field. Because clear() has already
                            // run, a failure here leaves only the entries read so far, and
                            // initBanner is not called.
                            String imagePath = obj.getString("imgUrl");
                            String remarks = obj.getString("remarks");
                            String goContent = obj.getString("goContent");
                            String goType = obj.getString("goType");
                            String id = obj.getString("id");
                            bannerEntity.setRemark(id);
                            bannerEntity.setTitle(goContent);
                            bannerEntity.setLink(goType);
                            bannerEntity.setImageUrl(imagePath);
                            bannerEntity.setDescription(remarks);
                            bannerList.add(bannerEntity);
                        }
                        // Called before the visibility check, so an empty list still reaches the
                        // banner view while its container is hidden.
                        initBanner(bannerList);

                        if (bannerList.size() > 0) { //有广告条需要显示的时候
                            bannerLayout.setVisibility(View.VISIBLE);

                        } else {
                            bannerLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;

            // Notice response. Unlike the banner case, getString is used for code, so a missing
            // code throws and is only logged.
            case 0x65:
                try {
                    json = (String) result;
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if ("200".equals(code)) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String ad_content = dataObject.getString("dictContent");
                        // An empty dictContent hides the notice bar, so the server can switch the
                        // notice off without sending an error.
                        if (TextUtils.isEmpty(ad_content)) {
                            topMsgView.setVisibility(View.GONE);
                        } else {
                            topMsgView.setVisibility(View.VISIBLE);
                            adContentView.setText(ad_content);
                        }

                    } else {
                        // For a non-200 code the server's message is shown as a short toast.
                        String tip = jsonObject.getString("message");
                        Toast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    @Nullable
    @Override
    public Object doInBackground(int what, String url) throws HttpException {
        // Request id 97 loads banners and 0x65 loads the notice text. If the fetch fails, or for
        // any other id, null is returned.
        switch (what) {
            case 0x65: {
                try {
                    // The HttpException is caught in each case, so these requests end in null
                    // rather than an exception. onSuccess casts the result to String, so these
                    // calls are expected to return the response text.
                    return httpAction.getDictMsg();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            }

            case 97: {
                try {
                    return httpAction.getBannerList();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return null;
    }

    /**
     * Only the loading dialog is closed; the banner and notice views keep whatever state they had.
     */
    @Override
    public void onFailure(int what, int i, Object o) {
        DialogMaker.dismissDialog();

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main_d;
    }

    /**
     * Empty; both requests are made in onViewCreated instead.
     */
    @Override
    public void onLazyLoad() {

    }

    /**
     * Looks up every view and attaches listeners. The stored category wins over the argument: an
     * argument "a" with a stored "b" gives "b", and with nothing stored it stays "a".
     */
    @Override
    public void initViews() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            category = bundle.getString("category");
        }
        prefs = new SharedPreferencesSettings(getActivity());

        category = prefs.getString("category", category);

        topMsgView = findView(R.id.rl_top_msg);


        adContentView = (ScrollTextView) findView(R.id.tv_ad_content);

        closeMsgIcon = (ImageView) findView(R.id.iv_close_msg);
        closeMsgIcon.setOnClickListener(this);
        bannerLayout = (RelativeLayout) findView(R.id.rl_banner);

        banner = (Banner) findView(R.id.banner);
        // The tap is gated by the double-click guard and then by the login check, and only then is
        // the entry at that position looked up.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    String token = getPrefs(HomeNewFragment.this).getString("tokenid", "");
                    String phoneNum = getPrefs(HomeNewFragment.this).getString("userPhone", "");
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phoneNum)) {
                        //跳转到登录界面
                        Intent intent2 = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent2);
                    } else {
                        BannerEntity bannerEntity = (BannerEntity) getBannerList(HomeNewFragment.this).get(position);
                        // goType, stored in link, must be an integer string because it is parsed
                        // here to choose the jump type.
                        int is_banner_jump = Integer.parseInt(bannerEntity.getLink());
                        String tip = bannerEntity.getTitle();
                        String url = bannerEntity.getDescription();
                        // 0 does nothing; 1 opens the web screen with remarks as the address and
                        // goContent as its caption; 2 opens goContent as a URI in any viewer,
                        // ignoring failures; 3 offers a market download for the package named in
                        // goContent; 6 opens the realtime merge screen. Other values do nothing.
                        switch (is_banner_jump) {
                            case 0:

                                break;
                            case 1: //webview
                                ProgressWebActivity.launch(getActivity(), url, tip);
                                break;
                            case 2: //link
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tip));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                break;
                            case 3://pkg
                                promptMarketDownload(HomeNewFragment.this, tip, "去APP应用市场下载体验?");
                                break;
                            case 6:
                                Intent intent = new Intent(getActivity(), RealtimeMergeActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }

                }

            }
        });
        bgLayout = (FrameLayout) findView(R.id.fl_bg);
        // Must run after both banner and bgLayout are found, since it sets the layout params of
        // both.
        setBannerLayoutParams();

        realtimeRecordLayout = (LinearLayout) findView(R.id.ll_realtime_recording_and_translation);
        recorderLayout = (LinearLayout) findView(R.id.ll_recorder);
        realtimeFanyiLayout = (LinearLayout) findView(R.id.ll_realtime_fanyi);
        getVideoLayout = (LinearLayout) findView(R.id.ll_get_video);
        audioFromVideoLayout = (LinearLayout) findView(R.id.ll_get_audio_from_video);
        audio2txtLayout = (LinearLayout) findView(R.id.ll_audio2txt);
        video2txtLayout = (LinearLayout) findView(R.id.ll_video2txt);
        onlineVideo2txtLayout = (LinearLayout) findView(R.id.ll_online_video2txt);
        fanyiLayout = (LinearLayout) findView(R.id.ll_fanyi);

        // Every tile routes to onClick, which tells them apart by view id.
        realtimeRecordLayout.setOnClickListener(this);
        recorderLayout.setOnClickListener(this);
        realtimeFanyiLayout.setOnClickListener(this);

        getVideoLayout.setOnClickListener(this);
        audioFromVideoLayout.setOnClickListener(this);
        audio2txtLayout.setOnClickListener(this);
        video2txtLayout.setOnClickListener(this);
        onlineVideo2txtLayout.setOnClickListener(this);
        fanyiLayout.setOnClickListener(this);

        audioFormatLayout = (LinearLayout) findView(R.id.ll_audio_format_conversion);
        nativeAudioCutLayout = (LinearLayout) findView(R.id.ll_native_audio_cut);
        floatWriteLayout = (LinearLayout) findView(R.id.ll_float_write);
        recorderTiciLayout = (LinearLayout) findView(R.id.ll_recorder_tici);

        audioJoinLayout = (LinearLayout) findView(R.id.ll_audio_join);
        text2audioLayout = (LinearLayout) findView(R.id.ll_text2audio);

        audioFormatLayout.setOnClickListener(this);
        nativeAudioCutLayout.setOnClickListener(this);
        floatWriteLayout.setOnClickListener(this);
        recorderTiciLayout.setOnClickListener(this);

        audioJoinLayout.setOnClickListener(this);
        text2audioLayout.setOnClickListener(this);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The status bar colour is reapplied each time the fragment becomes visible again; hiding
        // it changes nothing.
        if (!hidden)
            //设置状态栏颜色
            setStatusBarColor();


    }

    /**
     * Public so that the banner can be refreshed from outside; it reuses the same request id that
     * onSuccess parses.
     */
    public void loadBanners() {
        requestData(97);
    }


    /**
     * The image URLs are collected in list order, so banner position n shows entry n of
     * bannerList. Autoplay switches images every 4500 ms.
     */
    private void initBanner(List<BannerEntity> bannerList) {
        List<String> images_list = new ArrayList<>();
        for (int i = 0; i < bannerList.size(); i++) {
            BannerEntity entity = bannerList.get(i);
            images_list.add(entity.getImageUrl());
        }
        banner.setImageLoader(new MyImageLoader());
        banner.isAutoPlay(true);
        banner.setDelayTime(4500);
        banner.setBannerStyle(1);

        banner.setImages(images_list);
        banner.start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //设置状态栏颜色
        setStatusBarColor();
        // Both requests are made one after the other, and each response is handled on its own in
        // onSuccess by its id.
        loadBanners();
        requestData(0x65);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, though only the floating-write case uses them.
        String token = prefs.getString("tokenid", "");
        String phoneNum = prefs.getString("userPhone", "");

        switch (v.getId()) {

            case R.id.iv_close_msg:
                topMsgView.setVisibility(View.GONE);
                break;

            case R.id.ll_realtime_recording_and_translation:
                //实时录音翻译
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), RealtimeMergeActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_fanyi:
                //文本翻译
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), TextFanYiActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_recorder:
                //录音机

                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), RecorderAct.class);
                    startActivity(intent);

                }
                break;

            case R.id.ll_get_video:
                //视频解析
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), UrlParseVideoActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_realtime_fanyi:
                //实时翻译
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), RealtimeFanYiActivity.class);
                    startActivity(intent);
                }

                break;

            // The three AudioDealHomeActivity tiles differ only in the "type" extra: "0" for
            // format conversion, "1" for local cutting and "2" for audio to text.
            case R.id.ll_audio_format_conversion:
                //音频格式转换
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), AudioDealHomeActivity.class);
                    intent.putExtra("type", "0");
                    startActivity(intent);
                }

                break;

            case R.id.ll_native_audio_cut:
                //本地音频裁剪
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), AudioDealHomeActivity.class);
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }


                break;

            case R.id.ll_audio_join:
                //音频合并
                if (PreventDoubleClickUtil.isClickAllowed()) {

                }
                break;

            case R.id.ll_recorder_tici:
                //录音提词
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), AudioPromptAct.class);
                    startActivity(intent);
                }

                break;

            // Floating write needs a saved token and phone number; without either one the login
            // screen opens instead.
            case R.id.ll_float_write:
                //悬浮书写
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phoneNum)) {
                        //跳转到登录界面
                        Intent intent2 = new Intent(getActivity(), LoginMainActivity.class);
                        startActivity(intent2);
                    } else {
                        startFloatService();
                    }
                }

                break;

            case R.id.ll_text2audio:
                //文字转语音
                if ( PreventDoubleClickUtil.isClickAllowed() ) {
                    Intent intent = new Intent( getActivity(), PeiyinActivity.class );
                    startActivity(intent);
                }
                break;

            case R.id.ll_audio2txt:
                //音频转文字
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), AudioDealHomeActivity.class);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }

                break;


            case R.id.ll_get_audio_from_video:
                //视频提取音频
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), NativeVideo2AudioActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_video2txt:
                //本地视频转文字
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), NativeVideo2TextActivity.class);
                    startActivity(intent);
                }

                break;

            case R.id.ll_online_video2txt:
                //网络视频提取文字
                if (PreventDoubleClickUtil.isClickAllowed()) {
                    Intent intent = new Intent(getActivity(), UrlParseGetTextOnlineAsyncActivity.class);
                    startActivity(intent);
                }

                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //让banner 宽高比例为2.5：1
    private void setBannerLayoutParams() {
        // Height is width divided by 2.5, truncated to int: a 1080 px wide screen gives 432 px,
        // and 1081 px gives 432.4, which becomes 432.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = (int) (screenWidth / 2.5);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        // setMargins takes raw pixels, so the 15 px margin looks smaller on denser screens.
        lp.setMargins(15, 15, 15, 15);
        banner.setLeft(15);
        banner.setRight(15);
        banner.setLayoutParams(lp);
        // The same params object is applied to the background frame, so it gets the same height
        // and margins as the banner.
        bgLayout.setLayoutParams(lp);

    }

    /**
     * Static accessors through which the anonymous banner and dialog listeners reach this
     * instance's fields.
     */
    public static SharedPreferencesSettings getPrefs(HomeNewFragment homeNewFragment) {
        return homeNewFragment.prefs;
    }

    public static List getBannerList(HomeNewFragment homeNewFragment) {
        return homeNewFragment.bannerList;
    }

    private void setStatusBarColor() {
        // The colour comes from a resource, so it follows the app theme resources rather than the
        // page content.
        int color = getResources().getColor(R.color.de_title_bg);
        StatusBarCompat.setStatusBarColor(getActivity(), color);
    }

    /**
     * Static entry used by the banner click handler for jump type 3.
     */
    public static void promptMarketDownload(HomeNewFragment homeNewFragment, String appPkg, String message) {
        homeNewFragment.showMarketDialog(appPkg, message);
    }

    /**
     * The dialog cannot be dismissed by back or by touching outside; the user must choose a
     * button. Confirm picks a store package from ZZApplication.channel, and cancel only closes the
     * dialog.
     */
    private void showMarketDialog(final String appPkg, String message) {


        final AlertDialog.Builder promptDialog = new AlertDialog.Builder(getActivity());
        promptDialog.setTitle("提示");
        promptDialog.setMessage(message);
        promptDialog.setCancelable(false);
        promptDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("yingyongbao".equals(ZZApplication.channel)) {
                    openAppMarket(appPkg, "com.tencent.android.qqdownloader");
                } else if ("huawei".equals(ZZApplication.channel)) {
                    openAppMarket(appPkg, "com.huawei.appmarket");
                } else if ("vivo".equals(ZZApplication.channel)) {
                    openAppMarket(appPkg, "com.bbk.appstore");
                } else if ("xiaomi".equals(ZZApplication.channel)) {
                    openAppMarket(appPkg, "com.xiaomi.market");
                } else if ("app360".equals(ZZApplication.channel)) {
                    openAppMarket(appPkg, "com.qihoo.appstore");
                } else {
                    // An unknown channel passes an empty store package, so openAppMarket leaves
                    // the choice of handler to the system.
                    openAppMarket(appPkg, "");
                }
            }
        });
        promptDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        promptDialog.show();
    }

    /**
     * An empty appPkg returns at once. Otherwise a market details URI is built, limited to the
     * given store when one is named, and started in a new task.
     */
    public void openAppMarket(String appPkg, String marketPkg) {
        try {

            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + appPkg));
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                intent.setData(Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=" + getActivity().getPackageName()));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
            e.printStackTrace();
        }


    }

    /**
     * Gets each entry of the URL list as path, casts it to String and loads it with Glide tied to
     * the host activity. The private constructor means only code inside this fragment can create
     * it.
     */
    public class MyImageLoader extends ImageLoader {
        private MyImageLoader() {
        }

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //具体方式可以根据自己的需求进行扩展，也可以换其他的图片加载工具
            Glide.with(getActivity()).load((String) path).into(imageView);
        }
    }

    /**
     * Without overlay permission it only shows the request dialog. With permission it binds once
     * and shows the floating window when the connection arrives, or shows it at once if a service
     * is already held. Any exception is logged and swallowed.
     */
    private void startFloatService() {
        try {
            if (!Settings.canDrawOverlays(context)) {
                showOverlayAuthDialog();
            } else {
                if (floatingService == null) {
                    // The callbacks update the shared static field and serviceBound, so onDestroy
                    // and later taps see the current binding state.
                    floatingConnection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            floatingService = ((FloatingControlService.MyBinder) service).getService();
                            serviceBound = true;
                            floatingService.showFloating(getActivity());
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            floatingService = null;
                            serviceBound = false;
                        }
                    };
                    // The connection is handed over here; floatingService stays null until
                    // onServiceConnected runs.
                    FloatingControlService.launch(getActivity(), floatingConnection);
                } else {
                    floatingService.showFloating(getActivity());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the request code used when the overlay settings screen is opened from the dialog.
        if (requestCode == 666) {
            // The permission is checked again after return: if it is still missing a long toast
            // asks for it, and if granted the service start is retried.
            if (!Settings.canDrawOverlays(context)) {
                Toast.makeText(getActivity(), "请打开本应用的悬浮窗权限", Toast.LENGTH_LONG).show();
            } else {
                startFloatService();
            }
        }
    }

    public void showOverlayAuthDialog() {
        try {
            // An existing dialog that is already showing makes this call return, so repeated taps
            // do not stack dialogs.
            if (overlayAuthDialog != null) {
                if (overlayAuthDialog.isShowing())
                    return;
            }
            overlayAuthDialog = new Dialog(getActivity(), R.style.dialog_default_style);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.customview_float_window_auth, null);
            overlayAuthDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.transparent)));
            overlayAuthDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestWindowFeature has to be called before setContentView, otherwise the framework
            // throws.
            overlayAuthDialog.requestWindowFeature(overlayAuthDialog.getWindow().FEATURE_NO_TITLE);
            overlayAuthDialog.setContentView(view);
            overlayAuthDialog.getWindow().getAttributes();
            overlayAuthDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            overlayAuthDialog.setCancelable(false);
            overlayAuthDialog.setCanceledOnTouchOutside(false);

            LinearLayout layout = (LinearLayout) overlayAuthDialog.findViewById(R.id.ll_layout);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // Screen metrics are set up right before computeScaledSize, whose result sets the
            // dialog card's width.
            ScreenUtil.initScreenMetrics(getActivity());
            layoutParams.width = ScreenUtil.computeScaledSize();
            layout.setLayoutParams(layoutParams);
            overlayAuthDialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system overlay permission page for this package with request code
                    // 666, then closes the dialog.
                    getActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 666);
                    getOverlayAuthDialog(HomeNewFragment.this).dismiss();
                }

            });
            overlayAuthDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOverlayAuthDialog(HomeNewFragment.this).dismiss();
                }
            });
            overlayAuthDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public static Dialog getOverlayAuthDialog(HomeNewFragment homeNewFragment) {
        return homeNewFragment.overlayAuthDialog;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a bound fragment releases anything. If dismissIfIdle returns false, the static
        // reference is kept so a later instance can reuse the service. Failures are ignored, and
        // the flag is cleared either way.
        if (serviceBound) {
            try {
                if (floatingService != null) {
                    if (floatingService.dismissIfIdle()) {
                        floatingService = null;
                    }
                }
                if (floatingConnection != null)
                    getActivity().unbindService(floatingConnection);
            } catch (Exception e) {

            }
            serviceBound = false;
        }
    }
}
