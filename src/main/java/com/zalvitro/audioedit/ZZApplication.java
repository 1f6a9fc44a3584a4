package com.zalvitro.audioedit;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the app-wide switches and defaults and the list of open activities, so that logout and
 * a double back press can close them all.
 */
public class ZZApplication extends Application {

    public static ZZApplication instance;

    /** Free-use limits on; set from task/appSwitch by SplashActivity. */
    public static boolean isReady = false;
    /** Logger prints only when this is on; set from task/appSwitch. */
    public static boolean enableLogs = false;

    /** Build channel (store); unknown channels let the system pick the market app. */
    public static String channel = "official";
    /** App number sent as platNo/appNo/apkNo, also the folder of exported texts. */
    public static String recordTextFileName = "audioedit";
    /** switchRemark of task/appSwitch. */
    public static String defaultSourceCode = "";
    /** "0": language pickers show the Chinese names, otherwise the English aliases. */
    public static String defaultTypeCode = "0";

    public static String userAgreementUrl = "http://api.example:8099/page/agreement";
    public static String privacyPolicyUrl = "http://api.example:8099/page/privacy";
    public static String vipAgreementUrl = "http://api.example:8099/page/vip";
    public static String howToUseUrl = "http://api.example:8099/page/howto";
    public static String fileOpenTutorialUrl = "http://api.example:8099/page/tutorial";
    public static String shareText = "推荐一款好用的录音转文字工具，下载地址：";

    /** Folders under the app's external files dir. */
    public static String wavFileName = "audio";
    public static String pcmFileName = "pcm";
    public static String externalDirName = "recog";

    /** Realtime recognition model and its label. */
    public static String recognitionModelZh16k = "16k_zh";
    public static String chineseLabel = "中文通用";

    /** Text translation: alias (CommonUtil.languageAliases) and code (CommonUtil.languageCodes) of each side. */
    public static String localeZhCn = "Chinese";
    public static String localeEnUs = "English";
    public static String langZh = "zh";
    public static String langEn = "en";
    /** Realtime translation, the same pairs. */
    public static String localeZhCnSecond = "Chinese";
    public static String localeEnUsSecond = "English";
    public static String langZhSecond = "zh";
    public static String langEnSecond = "en";

    /** Voice language picker (alias + code of each side). */
    public static String leftVoiceLanguageType = "Chinese";
    public static String leftVoiceLanguageCode = "zh";
    public static String rightVoiceLanguageType = "English";
    public static String rightVoiceLanguageCode = "en";

    public List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ZZApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        for (Iterator<Activity> it = activities.iterator(); it.hasNext(); ) {
            Activity old = it.next();
            if (old.isFinishing() || old.isDestroyed()) it.remove();
        }
        activities.add(activity);
    }

    public void finishAllActivities() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) activity.finish();
        }
        activities.clear();
    }

    /**
     * Called once the user has accepted the privacy terms. The analytics SDK is not part of this
     * build, so there is nothing to start.
     */
    public void initUmeng() {
    }
}
