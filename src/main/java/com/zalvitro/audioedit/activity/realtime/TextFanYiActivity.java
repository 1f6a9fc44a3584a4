/*
 * Text translation screen: the user types or receives source text, and a translation is fetched
 * through the base activity's request cycle under request code 80 and shown in resultText. The
 * static ZZApplication fields langZh/langEn and localeZhCn/localeEnUs act as source and target;
 * the exchange button swaps them, and requestTranslation copies them into fromLang and toLang
 * before each request. Translating, copying and sharing require a stored token and phone. When
 * ZZApplication.isReady is set, copy and share also require vipState "1", and non-VIP users get
 * two counted translations per phone via DBCountHelper. Either text box can be read aloud through
 * a TextToSpeech engine that is created in onCreate and shut down in onDestroy.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lidroid.xutils.util.LogUtils;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.SelectLanguageActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.entity.LanguageEntity;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.VoicePlayerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 翻译
 */
public class TextFanYiActivity extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    public RelativeLayout backLayout;
    public ImageView shareIcon, copyIcon, speakDstIcon, speakSrcIcon, audioIcon, backIcon;
    public View  clearView;

    public LinearLayout srcLangLayout, dstLangLayout;
    public TextView translateText, exchangeText;
    public TextView resultText;
    public TextView srcLangText, dstLangText;
    public EditText sourceInput;
    // 需翻译的文本
    public String sourceText = "";
    // 源语言
    public String fromLang = "";
    //     目标语言
    public String toLang = "";
    /**
     * Holds the login values "tokenid" and "userPhone" and the "vipState" flag that gate the
     * actions below.
     */
    public SharedPreferencesSettings prefs;
    /**
     * Stores each phone number's used free translation count as a string.
     */
    public DBCountHelper countHelper;
    /**
     * Usable only after onInit reports success, which happens asynchronously after construction in
     * onCreate.
     */
    public TextToSpeech tts;

    /**
     * The text currently being spoken; toggleSpeak compares against it to decide between starting
     * and stopping, and onPause plus the utterance listener reset it to empty.
     */
    public String speakingText = "";

    @Override
    public void onClick(View v) {

        // Both values are read on every click; an empty value for either is treated as not logged
        // in by the translate, copy and share branches.
        String token = prefs.getString("tokenid", "");
        String phone = prefs.getString("userPhone", "");

        int i = v.getId();
        if (i == R.id.tv_translate || i == R.id.btn_get) {
            // The input is trimmed before use, so whitespace-only text counts as empty and only
            // triggers the toast.
            sourceText = sourceInput.getText().toString().trim();
            if (TextUtils.isEmpty(sourceText)) {
                Toast.makeText(TextFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
            } else {
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    requestTranslation();
                }
            }
        } else if (i == R.id.ll_select_src) {
            // Extra "type" "0" marks the source-language picker; its reply arrives in
            // onActivityResult under request code 100, and the target picker below uses "1" and
            // 101.
            Intent intent = new Intent(this, SelectLanguageActivity.class);
            intent.putExtra("type", "0");
            intent.putExtra("isAudio", "0");
            startActivityForResult(intent, 100);
        } else if (i == R.id.ll_select_dst) {
            Intent intent = new Intent(this, SelectLanguageActivity.class);
            intent.putExtra("type", "1");
            intent.putExtra("isAudio", "0");
            startActivityForResult(intent, 101);
        } else if (i == R.id.iv_left || i == R.id.rl_left_back) {
            finish();
        } else if (i == R.id.ll_clear) {
            clearInput();
        } else if (i == R.id.ic_copy) {//复制
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                startActivity(new Intent(this, LoginMainActivity.class));
                return;
            }
            // When isReady is false the copy branch below skips the VIP check entirely; when it is
            // true, only vipState "1" can copy.
            if (ZZApplication.isReady) {
                if ("1".equals(prefs.getString("vipState", "").trim())) {
                    String clipText = resultText.getText().toString().trim();
                    if (TextUtils.isEmpty(clipText)) clipText = "";
                    if (TextUtils.isEmpty(clipText)) {
                        Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                    } else {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", clipText);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showVipDialog("开通VIP会员，解锁功能");
                }
            } else {
                String clipText = resultText.getText().toString().trim();
                if (TextUtils.isEmpty(clipText)) clipText = "";
                if (TextUtils.isEmpty(clipText)) {
                    Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                } else {
                    //获取剪贴板管理器：
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", clipText);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                }
            }

        } else if (i == R.id.ic_share) {//分享
            if (TextUtils.isEmpty(token) || TextUtils.isEmpty(phone)) {
                startActivity(new Intent(this, LoginMainActivity.class));
                return;
            }
            if (ZZApplication.isReady) {
                if ("1".equals(prefs.getString("vipState", "").trim())) {
                    // The shared text is the source, a dashed separator line and the result,
                    // followed by ZZApplication.shareText and a store page address ending in this
                    // app's package name.
                    String shareText = sourceInput.getText().toString().trim() + "\n----------------------------------\n" + resultText.getText().toString().trim() + "\n\n" + ZZApplication.shareText + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(intent, "分享到"));
                } else {
                    showVipDialog("开通VIP会员，解锁功能");
                }
            } else {
                String shareText = sourceInput.getText().toString().trim() + "\n----------------------------------\n" + resultText.getText().toString().trim() + "\n\n" + ZZApplication.shareText + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "分享到"));
            }

        } else if (i == R.id.text_exchange_lang_text_view) {
            // Swaps the locale pair and the language-code pair together so source and target trade
            // places, then redraws both labels and refreshes fromLang and toLang from the swapped
            // fields.
            String tmp = ZZApplication.localeZhCn;
            String tmp1 = ZZApplication.langZh;
            ZZApplication.localeZhCn = ZZApplication.localeEnUs;
            ZZApplication.langZh = ZZApplication.langEn;
            ZZApplication.localeEnUs = tmp;
            ZZApplication.langEn = tmp1;
            initLanguages();
            fromLang = ZZApplication.langZh;
            toLang = ZZApplication.langEn;

        } else if (i == R.id.tv_speek_dst) {//翻译后内容播报
            String textToSpeek = resultText.getText().toString();
            if (TextUtils.isEmpty(textToSpeek)) {
                Toast.makeText(this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // PreventDoubleClickUtil filters rapid repeated taps so one tap does not start and
            // immediately stop speech.
            if (PreventDoubleClickUtil.isClickAllowed()) {
                toggleSpeak(textToSpeek);
            }

        } else if (i == R.id.tv_speek_src) {//翻译前内容播报
            String textToSpeek = sourceInput.getText().toString();
            if (TextUtils.isEmpty(textToSpeek)) {
                Toast.makeText(this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (PreventDoubleClickUtil.isClickAllowed()) {
                toggleSpeak(textToSpeek);
            }


        }

    }

    private void speak(String text) {
        // QUEUE_FLUSH：中止当前正在播的语音，改播指定的语音；"chat" 为本次播报的 utteranceId
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "chat");
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; the positive button opens
     * VipPayActivity and the negative button only closes the dialog.
     */
    public final void showVipDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TextFanYiActivity.this);
        builder.setTitle("提示");
        builder.setMessage(title);
        builder.setCancelable(false);// 是否可以取消
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(TextFanYiActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * A tap with new text stops any current speech and speaks the new text 150 ms later; a tap
     * with the text already being spoken stops it and clears speakingText. For example, tapping
     * the result button twice stops the playback it started.
     */
    public void toggleSpeak(String speakText) {
        if (!speakingText.equals(speakText)) {
            speakingText = speakText;
            if (tts != null) {
                tts.stop();
                Handler handler = new Handler();
                handler.postDelayed(() -> speak(speakText), 150);
            }
        } else {
            if (tts != null) {
                tts.stop();
                speakingText = "";
            }
        }

    }

    /**
     * A message with what == 1 opens a VoicePlayerDialog for the URL carried in msg.obj; other
     * message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            if (msg.what == 1) {
                VoicePlayerDialog dialog = new VoicePlayerDialog(TextFanYiActivity.this, url);
                dialog.show();
            }
        }
    };

    /**
     * Runs request code 80 with the current sourceText, fromLang and toLang, which onClick and
     * requestTranslation set before calling request(80); any other code yields null.
     */
    @Override
    public Object doInBackground(int requestCode, String action)
            throws HttpException {
        switch (requestCode) {
            case 80://文字翻译接口
                return this.action.translateText(sourceText, fromLang, toLang);
            default:
                return null;
        }
    }

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_fanyi_new);
        ZZApplication.getInstance().addActivity(TextFanYiActivity.this);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.de_title_bg));
        prefs = new SharedPreferencesSettings(this);
        countHelper = new DBCountHelper(this);
        // This activity is its own OnInitListener, so language and listener setup happen in onInit
        // once the engine is ready.
        tts = new TextToSpeech(this, this);
        /*
         *接收原始语言文本信息
         */
        try {
            // Optional text supplied by the launching screen under "fanyi_content", placed in the
            // input box below.
            sourceText = getIntent().getStringExtra("fanyi_content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //初始化控件
        sourceInput = findViewById(R.id.et_src);
        sourceInput.setText(sourceText);
        translateText = findViewById(R.id.tv_translate);
        translateText.setOnClickListener(this);

        resultText = findViewById(R.id.tv_show_result);

        exchangeText = findViewById(R.id.text_exchange_lang_text_view);
        exchangeText.setOnClickListener(this);

        srcLangLayout = findViewById(R.id.ll_select_src);
        dstLangLayout = findViewById(R.id.ll_select_dst);
        srcLangLayout.setOnClickListener(this);
        dstLangLayout.setOnClickListener(this);

        srcLangText = findViewById(R.id.tv_src);
        dstLangText = findViewById(R.id.tv_dst);
        backLayout = findViewById(R.id.rl_left_back);
        TextView h1Text = findViewById(R.id.tv_base_title);
        backIcon = findViewById(R.id.iv_left);
        backIcon.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        clearView = findViewById(R.id.ll_clear);
        clearView.setOnClickListener(this);
        clearView = findViewById(R.id.ll_clear);
        clearView.setOnClickListener(this);
        copyIcon = findViewById(R.id.ic_copy);
        copyIcon.setOnClickListener(this);
        shareIcon = findViewById(R.id.ic_share);
        shareIcon.setOnClickListener(this);
        speakDstIcon = findViewById(R.id.tv_speek_dst);//翻译后内容播报
        speakDstIcon.setOnClickListener(this);
        speakSrcIcon = findViewById(R.id.tv_speek_src);//翻译前内容播报
        speakSrcIcon.setOnClickListener(this);
        audioIcon = findViewById(R.id.iv_audio);
        audioIcon.setOnClickListener(this);

        // Needs srcLangText and dstLangText already bound, so it must run after the findViewById
        // calls.
        initLanguages();
    }

    @Override
    public void onDestroy() {
        // Stopping and then shutting down releases the speech engine bound in onCreate.
        super.onDestroy();
        //关闭语音播报资源
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }




    @Override
    public void onFailure(int requestCode, int state, Object responseString) {
        // A failed request only removes the progress dialog that requestTranslation showed.
        DialogMaker.dismissDialog();
    }


    @Override
    public void onInit(int status) {
        // Tries US English first and falls back to Chinese when neither the language nor the
        // country variant is available, then installs the progress listener and a 1.8x speech
        // rate.
        if (status == TextToSpeech.SUCCESS) {
            int result1 = tts.setLanguage(Locale.US);//英文
            if (result1 != TextToSpeech.LANG_COUNTRY_AVAILABLE
                    && result1 != TextToSpeech.LANG_AVAILABLE) {
                tts.setLanguage(Locale.CHINA);//中文

            }
            PeopleSpeechListener listener = new PeopleSpeechListener();
            tts.setOnUtteranceProgressListener(listener);
            tts.setSpeechRate(1.8f);
        }
    }

    /**
     * Clearing speakingText on completion or error means the next tap on the same text starts
     * speech again instead of stopping it.
     */
    class PeopleSpeechListener extends UtteranceProgressListener {

        @Override
        public void onDone(String utteranceId) {
            LogUtils.d("播报结束");
            speakingText = "";
        }

        @Override
        public void onError(String utteranceId) {
            LogUtils.d("播报出错");
            speakingText = "";
        }

        @Override
        public void onStart(String utteranceId) {
            LogUtils.d("播报开始");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Speech stops when the screen leaves the foreground, and the reset keeps toggleSpeak from
        // treating the old text as still playing.
        if (tts != null) tts.stop();
        speakingText = "";
    }

    @Override
    public void onSuccess(int requestCode, Object responseString) {
        // A null response is ignored, so the progress dialog stays up in that case.
        if (responseString == null)
            return;

        switch (requestCode) {
            case 80:
                DialogMaker.dismissDialog();
                try {
                    // Outer JSON carries "code"; on 200, "data" is itself a JSON string whose
                    // object may hold "error_code"/"error_msg" (shown as a toast) and/or
                    // "trans_result". Any other code shows "message". Parse errors are only
                    // printed.
                    JSONObject responseJson = new JSONObject((String) responseString);
                    int code = responseJson.getInt("code");
                    if (code == 200) {
                        String dataStr = responseJson.getString("data");
                        JSONObject jobj = new JSONObject(dataStr);
                        if (jobj.has("error_code")) {
                            String errorMsg = jobj.getString("error_msg");
                            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        if (jobj.has("trans_result")) {
                            JSONArray translateRetArray = jobj.getJSONArray("trans_result");
                            // Only the first element of trans_result is used; its "dst" becomes
                            // the displayed result.
                            JSONObject translateObj = translateRetArray.getJSONObject(0);
                            // 原文
                            String src = translateObj.getString("src");
                            // 译文
                            String dst = translateObj.getString("dst");
                            resultText.setText(dst);
                        }
                    } else {
                        String message = responseJson.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
     * 点击小X 清除输入框内容和显示翻译结果框内容
     */
    public void clearInput() {
        sourceInput.setText("");
        resultText.setText("");
    }

    /**
     * 返回值
     * code：目标值语义化缩写
     * name：目标值名称
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns no data, so the method returns early without changing the
        // labels.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 100://源语言名称回显
                String retValue = data.getStringExtra("code");
                String retName = data.getStringExtra("name");
                String retEngName = data.getStringExtra("englishName");
                // Same rule as initLanguages: defaultTypeCode "0" shows the localized "name",
                // anything else shows "englishName".
                if ("0".equals(ZZApplication.defaultTypeCode)) {
                    srcLangText.setText(retName);
                } else {
                    srcLangText.setText(retEngName);
                }
                break;
            case 101://目的语言名称回显
                String retValue1 = data.getStringExtra("code");
                String retName1 = data.getStringExtra("name");
                String retEngName1 = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.defaultTypeCode)) {
                    dstLangText.setText(retName1);
                } else {
                    dstLangText.setText(retEngName1);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 请求翻译结果
     */
    public void requestTranslation() {
        // Metering applies only when isReady is set. A VIP (vipState "1") always translates. Other
        // users start with no record, which creates one with count 1 and translates. The next
        // request raises the count to 2 and translates, and any later request shows the VIP dialog
        // instead.
        if (ZZApplication.isReady) {
            String phone = prefs.getString("userPhone", "");
            if (countHelper.hasCountRecord(phone)) {
                // The stored count is a string and is parsed here before the limit check.
                int textCount = Integer.parseInt(countHelper.getTextCount(phone));
                if ("1".equals(prefs.getString("vipState", "").trim())) {
                    fromLang = ZZApplication.langZh;
                    toLang = ZZApplication.langEn;
                    DialogMaker.showCancelableProgress(this, "翻译中..", false);
                    request(80);
                } else {
                    // With a count of 2 or more, no request is sent and the count is left
                    // unchanged.
                    if (textCount >= 2) {
                        showVipDialog("免费次数已经使用完，解锁会员可享受无限次数");
                    } else {
                        textCount += 1;
                        countHelper.setTextCount(phone, String.valueOf(textCount));
                        fromLang = ZZApplication.langZh;
                        toLang = ZZApplication.langEn;
                        DialogMaker.showCancelableProgress(this, "翻译中..", false);
                        request(80);
                    }
                }

            } else {
                // First translation for this phone: a default row is created and the text count
                // recorded as already used once.
                countHelper.insertDefaultCounts(phone);
                countHelper.setTextCount(phone, "1");
                fromLang = ZZApplication.langZh;
                toLang = ZZApplication.langEn;
                DialogMaker.showCancelableProgress(this, "翻译中..", false);
                request(80);
            }
        } else {
            // Without isReady, translation is neither counted nor VIP-checked.
            fromLang = ZZApplication.langZh;
            toLang = ZZApplication.langEn;
            DialogMaker.showCancelableProgress(this, "翻译中..", false);
            request(80);
        }
    }

    /**
     * Builds entities from the index-aligned CommonUtil name, alias and code arrays and picks the
     * ones whose alias equals ZZApplication.localeZhCn (source) and localeEnUs (target). Both
     * locales are expected to match some alias, since the labels read from both entities.
     */
    public final void initLanguages() {
        List<LanguageEntity> languages = new ArrayList<>();
        LanguageEntity chineseEntity = null;
        LanguageEntity englishEntity = null;
        for (int i = 0; i < CommonUtil.languageNames.length; i++) {
            LanguageEntity langModelEntity = new LanguageEntity();
            langModelEntity.setName(CommonUtil.languageNames[i]);
            langModelEntity.setAlias(CommonUtil.languageAliases[i]);
            langModelEntity.setCode(CommonUtil.languageCodes[i]);
            langModelEntity.setSelected(false);
            languages.add(langModelEntity);
            if (langModelEntity.getAlias().equals(ZZApplication.localeEnUs)) {
                englishEntity = langModelEntity;
            }

            if (langModelEntity.getAlias().equals(ZZApplication.localeZhCn)) {
                chineseEntity = langModelEntity;
            }
        }

        // defaultTypeCode "0" shows the display names; any other value shows the aliases.
        if ("0".equals(ZZApplication.defaultTypeCode)) {
            srcLangText.setText(chineseEntity.getName());
            dstLangText.setText(englishEntity.getName());
        } else {
            srcLangText.setText(chineseEntity.getAlias());
            dstLangText.setText(englishEntity.getAlias());
        }


    }
}
