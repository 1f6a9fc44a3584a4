/*
 * Runs a screen where the user types text, picks source and target languages and gets a
 * translation, with copy, share and read-aloud actions. Every tap goes through onClick.
 * Translating first checks login, then doCheckVip meters non-VIP use through a per-phone counter
 * before request code 80 runs doInBackground, and onSuccess parses the JSON reply into the result
 * view. Language choices live in static fields of ZZApplication, each side paired as a display
 * type and a code, and initLang, the swap button and the speak buttons all read them, so each pair
 * must be kept in step. Read-aloud builds a speech URL, downloads the audio with OkHttp on a
 * background thread and hands the file path to the UI thread through a Handler that opens
 * VoicePlayerDialog.
 */
package com.zalvitro.main.activity.realtime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.utils.EncodeUtils;
import com.zalvitro.audioedit.R;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.SelectLanguageActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.util.CommonUtil;
import com.zalvitro.main.util.PreventDoubleClickUtil;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.entity.LanguageEntity;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.VoicePlayerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 *文本翻译界面
 */
public class TextFanYiActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_select_src;
    private LinearLayout ll_select_dst;
    private TextView tv_src;
    private TextView tv_dst;
    private ImageView iv_left;
    private RelativeLayout rl_left_back;
    private TextView tv_base_title;
    private View ll_clear;
    private ImageView ic_copy;
    private ImageView ic_share;
    private ImageView tv_speek_dst;
    private ImageView tv_speek_src;
    private ImageView iv_audio;
    /**
     * Preference store read on each tap for the login token, the phone number used as the counter
     * key, and the VIP flag.
     */
    private SharedPreferencesSettings sps;
    /**
     * Per-phone usage store; doCheckVip reads and writes the text translation count kept under the
     * phone number.
     */
    private DBCountHelper dbCountHelper;
    private EditText et_src;
    /**
     * Text last submitted for translation; onClick sets it to the trimmed input and doInBackground
     * sends it.
     */
    private String strSrc = "";
    private TextView tv_show_result;
    /**
     * Source and target language codes passed to translateText; they are copied from
     * ZZApplication's left and right BD types just before every request(80) and again after a
     * swap.
     */
    private String strFrom = "";
    private String strTo = "";
    private TextView tv_translate;
    private TextView text_exchange_lang_text_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_fanyi_new);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCountHelper = new DBCountHelper(this);
        try {
            // Prefills the input with text passed by the caller under the fanyi_content extra.
            strSrc = getIntent().getStringExtra("fanyi_content");
        } catch (Exception e) {
            e.printStackTrace();
        }
        et_src = (EditText) findViewById(R.id.et_src);
        et_src.setText(strSrc);
        tv_translate = (TextView) findViewById(R.id.tv_translate);
        tv_translate.setOnClickListener(this);

        tv_show_result = (TextView) findViewById(R.id.tv_show_result);
        text_exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
        text_exchange_lang_text_view.setOnClickListener(this);
        ll_select_src = (LinearLayout) findViewById(R.id.ll_select_src);
        ll_select_dst = (LinearLayout) findViewById(R.id.ll_select_dst);

        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);
        tv_src = (TextView) findViewById(R.id.tv_src);
        tv_dst = (TextView) findViewById(R.id.tv_dst);

        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        ll_clear = findViewById(R.id.ll_clear);
        ll_clear.setOnClickListener(this);

        ll_clear = findViewById(R.id.ll_clear);
        ll_clear.setOnClickListener(this);

        ic_copy = (ImageView) findViewById(R.id.ic_copy);
        ic_copy.setOnClickListener(this);

        ic_share = (ImageView) findViewById(R.id.ic_share);
        ic_share.setOnClickListener(this);

        tv_speek_dst = (ImageView) findViewById(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(this);

        tv_speek_src = (ImageView) findViewById(R.id.tv_speek_src);
        tv_speek_src.setOnClickListener(this);
        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        iv_audio.setOnClickListener(this);

        // Runs after every view lookup because it writes the two language labels and toggles both
        // speak buttons.
        initLang();

    }

    /**
     * Shows a prompt that cannot be cancelled by back or outside taps; the positive button opens
     * VipPayActivity and the negative button only closes the dialog.
     */
    private void showNormalDialog2(String message) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(message);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(TextFanYiActivity.this, VipPayActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    /**
     * Decides whether a translation may run and starts it. With isShowAd off every request goes
     * straight through. With it on, users whose vipState is not 1 get two translations: the first
     * call inserts the record at 1, the next reads 1, stores 2 and runs, and the third reads 2 and
     * gets the upgrade prompt instead. VIP users pass without the count changing, except that a
     * first-ever call still creates the record at 1.
     */
    public void doCheckVip() {
        if (ZZApplication.isShowAd) {
            String mine_zh = sps.getPreferenceValue("userPhone", "");
            if (dbCountHelper.isExists(mine_zh)) {
                int temp = 0;
                // The stored count is kept as a decimal string, so it is parsed here and written
                // back with String.valueOf.
                temp += Integer.parseInt(dbCountHelper.getTextCount(mine_zh));
                // 已开通会员，无限制
                if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                    // The language codes must be copied before request(80) because doInBackground
                    // reads these fields; the progress dialog opened here is closed in onSuccess
                    // or onFailure.
                    strFrom = ZZApplication.leftBDLanguageType;
                    strTo = ZZApplication.rightBDLanguageType;
                    DialogMaker.showProgressDialog(TextFanYiActivity.this, "翻译中..", false);
                    request(80);
                } else {
                    // temp is the count already used, so 2 or more means both free translations
                    // are spent and no request is made.
                    if (temp >= 2) {
                        showNormalDialog2("免费次数已经使用完，解锁会员可享受无限次数");
                    } else {
                        temp += 1;
                        dbCountHelper.updateTextCount(mine_zh, String.valueOf(temp));
                        strFrom = ZZApplication.leftBDLanguageType;
                        strTo = ZZApplication.rightBDLanguageType;
                        DialogMaker.showProgressDialog(TextFanYiActivity.this, "翻译中..", false);
                        request(80);
                    }
                }
            } else {
                // No record exists yet for this phone, so this call is the first use and the count
                // is set to 1 without reading it.
                dbCountHelper.insert(mine_zh);
                dbCountHelper.updateTextCount(mine_zh, "1");
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                DialogMaker.showProgressDialog(TextFanYiActivity.this, "翻译中..", false);
                request(80);
            }
        } else {
            // isShowAd is off, so there is no counting and no VIP check.
            strFrom = ZZApplication.leftBDLanguageType;
            strTo = ZZApplication.rightBDLanguageType;
            DialogMaker.showProgressDialog(TextFanYiActivity.this, "翻译中..", false);
            request(80);
        }
    }

    /**
     * Walks the three parallel language arrays in CommonUtil with one index, so they must share
     * order and length, and picks the entries whose English name equals ZZApplication's right and
     * left language types. Both types must match an entry for left and right to be set before the
     * labels use them. Labels show the Chinese name when languageType is 0 and the English name
     * otherwise, then the speak buttons are refreshed.
     */
    private void initLang() {
        List<LanguageEntity> languageEntities = new ArrayList<LanguageEntity>();
        LanguageEntity left = null;
        LanguageEntity right = null;
        for (int i = 0; i < CommonUtil.transferZHLanguages.length; i++) {
            LanguageEntity languageEntity = new LanguageEntity();
            languageEntity.setName(CommonUtil.transferZHLanguages[i]);
            languageEntity.setEnglishName(CommonUtil.transferLanguages[i]);
            languageEntity.setCode(CommonUtil.transferBDLanguages[i]);
            languageEntity.setSelected(false);
            languageEntities.add(languageEntity);
            if (languageEntity.getEnglishName().equals(
                    ZZApplication.rightLanguageType)) {
                right = languageEntity;
            }
            if (languageEntity.getEnglishName().equals(
                    ZZApplication.leftLanguageType)) {
                left = languageEntity;
            }
        }
        if ("0".equals(ZZApplication.languageType)) {
            tv_src.setText(left.getName());
            tv_dst.setText(right.getName());
        } else {
            tv_src.setText(left.getEnglishName());
            tv_dst.setText(right.getEnglishName());
        }
        doSpeekButtonShowHide();
    }

    /**
     * 更新朗读按钮的显示或隐藏
     */
    public void doSpeekButtonShowHide() {
        // Checks each side's display type, not its code, against isSupportVoiceBaiduByLanguage; an
        // unsupported side gets GONE, so its button also takes no layout space.
        if (isSupportVoiceBaiduByLanguage(ZZApplication.rightLanguageType)) {
            tv_speek_dst.setVisibility(View.VISIBLE);
        } else {
            tv_speek_dst.setVisibility(View.GONE);
        }
        if (isSupportVoiceBaiduByLanguage(ZZApplication.leftLanguageType)) {
            tv_speek_src.setVisibility(View.VISIBLE);
        } else {
            tv_speek_src.setVisibility(View.GONE);
        }
    }

    /**
     * Empties both the input and the shown translation; the language choices and the usage count
     * stay as they are.
     */
    public void clearInputAndResult() {
        et_src.setText("");
        tv_show_result.setText("");
    }

    @Override
    public void onClick(View v) {
        // Token and phone are read again on every tap, so a login finished in LoginMainActivity
        // takes effect on return; translate, copy and share all send the user there if either
        // value is empty.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String mine_phone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.btn_get:
            case R.id.tv_translate:
                // The input is trimmed before the empty check, so whitespace-only text gets the
                // prompt toast instead of a request.
                String txt = et_src.getText().toString().trim();
                strSrc = txt;
                if (TextUtils.isEmpty(strSrc)) {
                    Toast.makeText(TextFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(mine_phone)) {
                        startActivity(new Intent(this, LoginMainActivity.class));
                    } else {
                        doCheckVip();
                    }
                }
                break;
            case R.id.ic_copy:
                //复制
                if (TextUtils.isEmpty(tokenid)
                        || TextUtils.isEmpty(mine_phone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    // With isShowAd on, copying is limited to VIP users; with it off, anyone
                    // logged in may copy.
                    if (ZZApplication.isShowAd) {
                        if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                            // Copies the trimmed translation shown on screen, not the input, to
                            // the system clipboard as plain text.
                            String text = tv_show_result.getText().toString().trim();
                            if (TextUtils.isEmpty(text)) {
                                text = "";
                            }
                            if (TextUtils.isEmpty(text)) {
                                Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                            } else {
                                //获取剪贴板管理器
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建普通字符型ClipData
                                ClipData mClipData = ClipData.newPlainText("Label", text);
                                // 将ClipData内容放到系统剪贴板里。
                                cm.setPrimaryClip(mClipData);
                                Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showNormalDialog2("开通VIP会员，解锁功能");
                        }
                    } else {
                        // isShowAd is off, so this is the same copy path as the VIP branch above
                        // without the VIP check.
                        String text = tv_show_result.getText().toString().trim();
                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }
                        if (TextUtils.isEmpty(text)) {
                            Toast.makeText(this, "没有可复制的内容", Toast.LENGTH_LONG).show();
                        } else {
                            //获取剪贴板管理器
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建普通字符型ClipData
                            ClipData mClipData = ClipData.newPlainText("Label", text);
                            // 将ClipData内容放到系统剪贴板里。
                            cm.setPrimaryClip(mClipData);
                            Toast.makeText(this, "复制成功", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case R.id.ic_share:
                //分享
                if (TextUtils.isEmpty(tokenid)
                        || TextUtils.isEmpty(mine_phone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    // Sharing uses the same VIP gate as copying.
                    if (ZZApplication.isShowAd) {
                        if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                            // The shared text is the input, a dashed divider, the translation,
                            // then ZZApplication.shareUrl followed by a store page address built
                            // from this package name, sent as plain text through the system
                            // chooser.
                            String str = et_src.getText().toString().trim()
                                    + "\n----------------------------------\n" + tv_show_result.getText().toString().trim() + "\n\n"
                                    + ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, str);
                            startActivity(Intent.createChooser(intent, "分享到"));
                        } else {
                            showNormalDialog2("开通VIP会员，解锁功能");
                        }
                    } else {
                        String str = et_src.getText().toString().trim()
                                + "\n----------------------------------\n" + tv_show_result.getText().toString().trim() + "\n\n"
                                + ZZApplication.shareUrl + "https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName();
                        Intent intent = new Intent(
                                Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, str);
                        startActivity(Intent.createChooser(intent, "分享到"));
                    }
                }
                break;
            case R.id.ll_clear:
                clearInputAndResult();
                break;
            case R.id.iv_left:
            case R.id.rl_left_back:
                finish();
                break;
            // Request codes 100 (source, type 0) and 101 (target, type 1) are the values
            // onActivityResult switches on; both pickers get isAudio 0.
            case R.id.ll_select_dst:
                Intent selectDst = new Intent(this,
                        SelectLanguageActivity.class);
                selectDst.putExtra("type", "1");
                selectDst.putExtra("isAudio", "0");
                startActivityForResult(selectDst, 101);
                break;
            case R.id.ll_select_src:
                Intent selectSrc = new Intent(this,
                        SelectLanguageActivity.class);
                selectSrc.putExtra("type", "0");
                selectSrc.putExtra("isAudio", "0");
                startActivityForResult(selectSrc, 100);
                break;
            case R.id.text_exchange_lang_text_view:
                // Swaps both pairs, display type and code, through temporaries so each side keeps
                // a matching pair; initLang then redraws labels and speak buttons, and strFrom and
                // strTo follow the new order.
                String tempLeftLanguageType = ZZApplication.leftLanguageType;
                String tempLeftBDLanguageType=ZZApplication.leftBDLanguageType;
                ZZApplication.leftLanguageType = ZZApplication.rightLanguageType;
                ZZApplication.leftBDLanguageType = ZZApplication.rightBDLanguageType;
                ZZApplication.rightLanguageType = tempLeftLanguageType;
                ZZApplication.rightBDLanguageType = tempLeftBDLanguageType;
                initLang();
                strFrom = ZZApplication.leftBDLanguageType;
                strTo = ZZApplication.rightBDLanguageType;
                break;
            case R.id.tv_speek_dst:
                String answer2 = tv_show_result.getText().toString();
                if (TextUtils.isEmpty(answer2)) {
                    Toast.makeText(TextFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        // Builds the speech URL for the translation: lan comes from getBaiduVoice
                        // of the right-side code, spd is 3, and the text is URL-encoded as UTF-8
                        // so spaces and non-ASCII characters survive in the query.
                        String txt2 = "https://fanyi.baidu.com/gettts?lan=" +
                                CommonUtil.getBaiduVoice(ZZApplication.rightBDLanguageType) +
                                "&spd=3&source=web&text=" + EncodeUtils.urlEncode(answer2, "utf-8");
                        Log.e("xxx", "txt2===>" + txt2);
                        playMusic(txt2);
                    }
                }
                break;
            case R.id.tv_speek_src:
                // The source side reads the untrimmed input and uses the left-side code, with the
                // same query parameters in a different order.
                final String content = et_src.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(TextFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (PreventDoubleClickUtil.noDoubleClick()) {
                        String txt1 = "https://fanyi.baidu.com/gettts?spd=3&source=web&lan=" +
                                CommonUtil.getBaiduVoice(ZZApplication.leftBDLanguageType) +
                                "&text=" + EncodeUtils.urlEncode(content, "utf-8");
                        Log.e("xxx", "txt1===>" + txt1);
                        playMusic(txt1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker closed without a choice can return no data, and the method then returns before
        // calling super.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 100: {
                // Only the label is updated from the returned name or English name;
                // doSpeekButtonShowHide reads ZZApplication's language types, not these extras.
                String code = data.getStringExtra("code");
                String name = data.getStringExtra("name");
                String englishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) {
                    tv_src.setText(name);
                } else {
                    tv_src.setText(englishName);
                }
                doSpeekButtonShowHide();
                break;
            }
            case 101: {
                String code = data.getStringExtra("code");
                String name = data.getStringExtra("name");
                String englishName = data.getStringExtra("englishName");
                if ("0".equals(ZZApplication.languageType)) {
                    tv_dst.setText(name);
                } else {
                    tv_dst.setText(englishName);
                }
                doSpeekButtonShowHide();
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Object doInBackground(int requestCode, String id)
            throws HttpException {
        Object result = null;
        switch (requestCode) {
            case 80:
                //获取翻译结果
                result = action.translateText(strSrc, strFrom, strTo);
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result == null) {
            return;
        }
        switch (requestCode) {
            //获取翻译结果
            case 80:
                // The dialog is closed before parsing, so a malformed reply still ends the loading
                // state.
                DialogMaker.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject((String) result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // The data field is itself a string and has to be parsed a second time.
                        JSONObject jsonObject2 = new JSONObject(jsonObject.getString("data"));
                        if (jsonObject2.has("error_code")) {
                            Toast.makeText(this, jsonObject2.getString("error_msg"), Toast.LENGTH_SHORT).show();
                        }
                        if (jsonObject2.has("trans_result")) {
                            JSONArray dataArray = jsonObject2.getJSONArray("trans_result");
                            JSONObject jsonObject1 = dataArray.getJSONObject(0);
                            String str = jsonObject1.getString("src");
                            String str3 = jsonObject1.getString("dst");
                            tv_show_result.setText(str3);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int arg0, int state, Object result) {
        DialogMaker.dismissProgressDialog();
    }


    /**
     * Created with the activity on the main thread, so its messages run on the UI thread; a
     * message with what 1 carries the downloaded file path and opens the player dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String filePath = (String) msg.obj;
            if (msg.what == 1) {
                new VoicePlayerDialog(TextFanYiActivity.this, filePath).showDialog();
            }
        }
    };

    /**
     * Stores the URL in mp3Url for downloadFile to read, so the two calls go together.
     */
    private void playMusic(String url) {
        mp3Url = url;
        downloadFile();
    }

    private String mp3Url = "";

    /**
     * Fetches mp3Url asynchronously with a new OkHttpClient. The callbacks run on an OkHttp worker
     * thread, so the result is posted to handler rather than shown here. Failures and unsuccessful
     * status codes are only logged.
     */
    private void downloadFile() {
        String url = mp3Url;
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);

        Request request = new Request.Builder()
                .url(url)
                .build();

        final Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.i("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BufferedSink sink = null;
                try {
                    if (!response.isSuccessful()) {
                        Log.i("DOWNLOAD", "download failed, code=" + response.code());
                        return;
                    }
                    // Every download writes the same file name in the app's external files
                    // directory, so each new clip replaces the previous one.
                    String tempPath = getExternalFilesDir(null).getAbsolutePath() + "/";
                    String filename = "baidu_fanyi_tmp_file.mp3";
                    File dest = new File(tempPath, filename);
                    sink = Okio.buffer(Okio.sink(dest));
                    // writeAll streams the whole body into the file instead of holding it in
                    // memory.
                    sink.writeAll(response.body().source());
                    sink.close();
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    Message message = Message.obtain();
                    message.obj = dest.getAbsolutePath();
                    message.what = 1;
                    // Sent only after the sink is closed, so the dialog opens a fully written
                    // file.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    // The response is closed on every path, including the early return for an
                    // unsuccessful status.
                    response.close();
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    // 是否支持百度语音合成
    public boolean isSupportVoiceBaiduByLanguage(String language) {
        // Returns true only for the exact locale tags listed, grouped by language: Arabic, German,
        // several English regions, Spanish, French, Japanese, Korean, Portuguese, Russian, Thai,
        // and Chinese including yue-CN and zh-HK. Matching is case-sensitive, and null or a bare
        // code such as en returns false.
        Log.e("xxx", "lang===>" + language);
        if ("ar-SA".equals(language)) {
            return true;
        } else if ("de-DE".equals(language) || "de-AT".equals(language) || "de-CH".equals(language)) {
            return true;
        } else if ("en-US".equals(language) || "en-AE".equals(language) || "en-AU".equals(language) || "en-CA".equals(language)
                || "en-GB".equals(language) || "en-ID".equals(language) || "en-IE".equals(language) || "en-IN".equals(language)
                || "en-NZ".equals(language) || "en-PH".equals(language) || "en-SA".equals(language) || "en-SG".equals(language)
                || "en-ZA".equals(language)) {
            return true;
        } else if ("es-ES".equals(language) || "es-CL".equals(language) || "es-CO".equals(language) || "es-MX".equals(language)
                || "es-US".equals(language)) {
            return true;
        } else if ("fr-FR".equals(language) || "fr-BE".equals(language) || "fr-CA".equals(language) || "fr-CH".equals(language)) {
            return true;
        } else if ("ja-JP".equals(language)) {
            return true;
        } else if ("ko-KR".equals(language)) {
            return true;
        } else if ("pt-PT".equals(language) || "pt-BR".equals(language)) {
            return true;
        } else if ("ru-RU".equals(language)) {
            return true;
        } else if ("th-TH".equals(language)) {
            return true;
        } else if ("zh-CN".equals(language) || "yue-CN".equals(language) || "zh-HK".equals(language)) {
            return true;
        }
        return false;
    }
}
