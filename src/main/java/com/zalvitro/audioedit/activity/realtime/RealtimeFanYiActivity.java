/*
 * Records speech, streams it to a cloud recognizer through the AAI client, shows the running
 * transcript, and translates the finished text, with copy, share, clear and read-aloud actions.
 * Starting runs a chain of steps: a login check, the microphone permission, a per-phone usage
 * count with a VIP gate, request 98 for temporary credentials, createAaiClient, request 99, and
 * then toggleRecognition. Listener callbacks fill sliceResults, which is locked on itself, and
 * redraw the transcript on the UI thread. The finish button stops recognition, appends the
 * transcript to the source text, requests translation (80) and, a second later, submits the
 * session length (100). doInBackground reads translateSource, src_code, dst_code, startTime and
 * endTime, so each must be set before its request.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.aai.AAIClient;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.FileUtils;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.entity.LanguageEntity;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.Chronometer;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.VoicePlayerDialog;
import com.zalvitro.audioedit.widgets.WaveView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in onCreate and as the init listener for
 * the TextToSpeech engine it creates.
 */
public class RealtimeFanYiActivity extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * Passed to startActivityForResult by the two language rows; onActivityResult routes a
     * returning pick by this code, not by the extras.
     */
    private final int REQUEST_CODE_FOR_LANG_SRC = 0;
    private final int REQUEST_CODE_FOR_LANG_DST = 1;
    /**
     * Holds tokenid, userPhone and vipState, which are read for the login check and the VIP gate.
     */
    public SharedPreferencesSettings prefs;
    /**
     * Stores the per-phone usage count that the VIP gate increments on every permitted or refused
     * attempt while ZZApplication.isReady is true.
     */
    public DBCountHelper dbCountHelper;
    /**
     * Created in onCreate with this activity as the init listener, stopped in onPause, and shut
     * down in onDestroy.
     */
    public TextToSpeech tts;
    public ImageView bt_left_back;
    public RelativeLayout rl_left_back;
    public ImageView btn_back;
    public ImageView imv_copy;
    public ImageView btn_share;
    public ImageView btn_delete;
    public ImageView btn_collect;
    public LinearLayout ll_select_src;
    public LinearLayout ll_select_dst;
    public TextView language_src;
    public TextView language_dst;
    //语音相关控件
    public View ll_recording; //录音View
    public View ll_not_recording; //未录音View
    public ImageView iv_start_audio; //开始录音
    public TextView tv_cancel_record; //停止录音
    public ImageView dialog_bottomsheet_manger; //编辑文本
    public WaveView wv_wave_view; //声音波形
    public Chronometer chronometer_record_time; //录音时间
    public EditText et_recog_result; //识别结果
    public TextView exchange_lang_text_view;
    //选择翻译文字
    public String translateSource = "";
    /**
     * Every path that sends request 80 first sets translateSource from srcView and sets both codes
     * from ZZApplication.langZhSecond and langEnSecond; the swap button exchanges those two
     * fields, so translation then runs the other way.
     */
    public String src_code = "";
    public String dst_code = "";
    public TextView srcView;
    public TextView resultText;
    public ImageView tv_speek_dst;
    /**
     * Holds the text being read aloud, or is empty. toggleSpeak compares the tapped text against
     * it to decide between starting and stopping, and the utterance listener clears it when speech
     * ends or fails.
     */
    public String sourceSpeakText = "";
    /**
     * Both values come from SystemClock.elapsedRealtime in milliseconds, and request 100 submits
     * their difference. For example, a start of 50000 and an end of 62500 give "12500".
     */
    public long startTime = 0L;
    public long endTime = 0L;
    //asr相关
    public String asrengine_type = "16k_zh";
    /**
     * Passed unchanged to the DemoAudioRecordDataSource constructor on each start.
     */
    public boolean recordSilentMode = false;
    /**
     * Set when recognition finishes to the chronometer base minus the current time, which is minus
     * the elapsed time: 12 seconds in gives -12000. Every start and every cancel reset it to 0.
     */
    public long timerOffset = 0L;
    /**
     * Slice and segment results both land in sliceResults under the key result.getVoiceId() + "_" + seq. A
     * repeated key overwrites its text but keeps its place, because LinkedHashMap keeps
     * first-insertion order, and a new key appends. After each update the whole map is joined
     * again and shown on the UI thread.
     */
    public final AudioRecognizeResultListener resultListener = new AudioRecognizeResultListener() {
        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, String response) {
            if (response != null) {
                AAILogger.info(logTag, "onFailure response.. :" + response);
            }
            if (clientException != null) {
                AAILogger.info(logTag, "onFailure..:" + clientException);
            }
            if (serverException != null) {
                AAILogger.info(logTag, "onFailure..:" + serverException);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (clientException != null) {
                        AAILogger.info(logTag, "识别状态：失败,  " + String.valueOf(clientException));
                    }
                }
            });
        }

        @Override
        public void onSuccess(AudioRecognizeRequest request, String response) {
            AAILogger.info(logTag, "识别结束, onSuccess..");
            AAILogger.info(logTag, "识别结束, result = " + response);
        }

        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info(logTag, "分片on slice success..");
            AAILogger.info(logTag, "分片slice seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText()
                    + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(logTag, "分片on slice success..   ResultJson =" + result.getResultJson());
            // Locks the same map that joinSliceValues locks, so a put never overlaps the iteration
            // running on the UI thread.
            synchronized (sliceResults) {
                sliceResults.put(result.getVoiceId() + "_" + seq, result.getText());
            }
            // The join runs later on the UI thread, so it shows the map as it is at that moment,
            // which may already include results put after this one.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = joinSliceValues(sliceResults);
                    AAILogger.info(logTag, "分片slice msg=" + msg);
                    setRecognizedText(msg);
                }
            });
        }

        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info(logTag, "语音流on segment success");
            AAILogger.info(logTag, "语音流segment seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText()
                    + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(logTag, "语音流segment success..   ResultJson =" + result.getResultJson());
            // Segments share the key format with slices, so a segment whose voice id and seq were
            // already seen replaces that entry's text in place instead of adding a line.
            synchronized (sliceResults) {
                sliceResults.put(result.getVoiceId() + "_" + seq, result.getText());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String msg = joinSliceValues(sliceResults);
                    AAILogger.info(logTag, "语音流segment msg=" + msg);
                    setRecognizedText(msg);
                }
            });
        }
    };
    /**
     * Only onStartRecord and onStopRecord change state. They maintain the recording flag that
     * toggleRecognition reads to choose between starting and finishing, while the silence,
     * audio-data and volume callbacks do nothing beyond logging.
     */
    public final AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {
        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info(logTag, "onStopRecord..");
            recording = false;
        }

        public void onStartRecord(AudioRecognizeRequest request) {
            recording = true;
            AAILogger.info(logTag, "onStartRecord..");
        }

        @Override
        public void onSilentDetectTimeOut() {
        }

        public void onNextAudioData(short[] audioDatas, int readBufferLength) {

        }

        public void onVoiceVolume(AudioRecognizeRequest request, int volume) {
            AAILogger.info(logTag, "onVoiceVolume..");
        }
    };
    /**
     * Written by the state listener and forced around the finish button's call. While it is true,
     * toggleRecognition finishes the session instead of starting a new one.
     */
    public boolean recording = false; //是否正在录音识别
    public AAIClient aaiClient;
    /**
     * Passed to isCompress in the recognition configuration; no code in this class changes it from
     * false.
     */
    public boolean sliceResultEnabled = false; //是否启用分片识别结果回调
    //AudioFragment语音转换变量
    public String logTag = "AudioFragment";
    private ArrayList<String> resultMsgs = new ArrayList<String>();
    private ArrayList<String> segmentMsgs = new ArrayList<String>();
    /**
     * Holds the transcript pieces in first-arrival order. It is cleared whenever a session starts
     * or is cancelled, and it is read only through joinSliceValues.
     */
    public LinkedHashMap<String, String> sliceResults = new LinkedHashMap<String, String>();
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * A message with what 1 opens a VoicePlayerDialog whose text is msg.obj; any other what value
     * is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String text = (String) msg.obj;
            switch (msg.what) {
                case 1:
                    new VoicePlayerDialog(RealtimeFanYiActivity.this, text).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_audio_text_new);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        // Passing this activity as the listener means onInit sets the language, speech rate and
        // utterance listener once the engine reports ready.
        tts = new TextToSpeech(this, this);
        prefs = new SharedPreferencesSettings(this);
        dbCountHelper = new DBCountHelper(this);
        //设置标题
        btn_back = (ImageView) findViewById(R.id.iv_back);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        bt_left_back = (ImageView) findViewById(R.id.ic_yellow_clean);
        btn_back.setOnClickListener(this);
        rl_left_back.setOnClickListener(this);
        bt_left_back.setOnClickListener(this);
        TextView textView1 = (TextView) findViewById(R.id.tv_current_language);
        exchange_lang_text_view = (TextView) findViewById(R.id.text_exchange_lang_text_view);
        exchange_lang_text_view.setOnClickListener(this);
        imv_copy = (ImageView) findViewById(R.id.ic_copy);
        imv_copy.setOnClickListener(this);
        btn_share = (ImageView) findViewById(R.id.ic_share);
        btn_share.setOnClickListener(this);
        btn_delete = (ImageView) findViewById(R.id.ic_fanyi_result_delete);
        btn_delete.setOnClickListener(this);
        ll_select_src = (LinearLayout) findViewById(R.id.ll_select_src);
        ll_select_dst = (LinearLayout) findViewById(R.id.ll_select_dst);
        ll_select_src.setOnClickListener(this);
        ll_select_dst.setOnClickListener(this);
        // Both labels must be bound before refreshLanguages runs, because that method writes their
        // text.
        language_src = (TextView) findViewById(R.id.tv_src);
        language_dst = (TextView) findViewById(R.id.tv_dst);
        resultText = findViewById(R.id.tv_show_result);
        resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
        srcView = findViewById(R.id.et_src);
        srcView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_speek_dst = findViewById(R.id.tv_speek_dst);
        tv_speek_dst.setOnClickListener(this);
        btn_collect = (ImageView) findViewById(R.id.ic_collect);
        btn_collect.setOnClickListener(this);
        //读取语言列表，默认选中语言
        refreshLanguages();
        //语音相关
        //两个列表
        ll_recording = findViewById(R.id.ll_recording); //正在录音
        ll_not_recording = findViewById(R.id.ll_not_recording); //未录音
        iv_start_audio = (ImageView) findViewById(R.id.iv_start_audio); //开始录音
        iv_start_audio.setOnClickListener(this);
        tv_cancel_record = (TextView) findViewById(R.id.tv_cancel_record); //停止录音
        tv_cancel_record.setOnClickListener(this);
        dialog_bottomsheet_manger = (ImageView) findViewById(R.id.dialog_bottomsheet_manger); //手动编辑
        dialog_bottomsheet_manger.setOnClickListener(this);
        wv_wave_view = (WaveView) findViewById(R.id.wave_view); //声音波形
        chronometer_record_time = (Chronometer) findViewById(R.id.chronometer_record_time); //识别时间
        et_recog_result = (EditText) findViewById(R.id.et_recog_result); //识别结果
        RelativeLayout rl_finish_button = findViewById(R.id.rl_finish_button);
        // Finishing a session is a separate control from the start button and does not use the
        // login or usage checks.
        rl_finish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // recording is forced true, so toggleRecognition always finishes the session and
                // sets endTime, even before onStartRecord has arrived or after the client stopped.
                recording = true;
                toggleRecognition();
                recording = false;
                switchRecordingView(false);
                // After stopping and hiding the recording panel, the trimmed transcript is
                // appended directly to the trimmed source text with no separator: "Good" plus
                // "morning" gives "Goodmorning". The "\r\n" that joinSliceValues puts between
                // pieces survives inside the text, because trim only removes it at the ends.
                String et_recog_text = et_recog_result.getText().toString().trim();
                if (TextUtils.isEmpty(et_recog_text)) {
                    Toast.makeText(RealtimeFanYiActivity.this, "文本不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String topText = srcView.getText().toString().trim();
                    String finalText = topText + et_recog_text;
                    srcView.setText(finalText);
                    // translateSource becomes the combined text, and request 80 sends exactly this
                    // value.
                    translateSource = srcView.getText().toString().trim();
                    if (TextUtils.isEmpty(translateSource)) {
                        Toast.makeText(RealtimeFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                    } else {
                        src_code = ZZApplication.langZhSecond;
                        dst_code = ZZApplication.langEnSecond;
                        DialogMaker.showCancelableProgress(RealtimeFanYiActivity.this, getResources().getString(R.string.fanyi_loading), false);
                        // Request 100 is delayed by 1000 ms. endTime is already set by then,
                        // because runOnUiThread runs its task at once when called on the UI
                        // thread, as it is here.
                        request(80);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                request(100);
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    //切换录音数据源
    public void switchRecordingView(boolean switchOpen) {
        // Afterwards exactly one of the two panels is visible: true shows the recording panel and
        // false shows the idle one.
        if (switchOpen) {
            ll_recording.setVisibility(View.VISIBLE); //正在录音
            ll_not_recording.setVisibility(View.GONE); //未录音
        } else {
            ll_recording.setVisibility(View.GONE); //正在录音
            ll_not_recording.setVisibility(View.VISIBLE); //未录音
        }
    }

    @Override
    public void onClick(final View v) {
        // The user counts as logged in when both tokenid and userPhone are non-empty. Both values
        // are read on every click, even for buttons that ignore them.
        String token = prefs.getString("tokenid", "");
        String num = prefs.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.rl_left_back:
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.ll_select_src: //主动选择语言
                // The picker is started with a request code, and that code, not the "type" extra,
                // is what onActivityResult uses to route the result.
                Intent srcIntent = new Intent(this, SelectAudioLanguageActivity.class);
                srcIntent.putExtra("type", "0");
                srcIntent.putExtra("isAudio", "1");
                startActivityForResult(srcIntent, REQUEST_CODE_FOR_LANG_SRC);
                break;
            case R.id.ll_select_dst: //被动选择语言
                Intent dstIntent = new Intent(this, SelectAudioLanguageActivity.class);
                dstIntent.putExtra("type", "1");
                dstIntent.putExtra("isAudio", "1");
                startActivityForResult(dstIntent, REQUEST_CODE_FOR_LANG_DST);
                break;
            case R.id.iv_start_audio: //开始录音识别
                // From Android 6.0 the microphone permission is requested at runtime first; on
                // older versions the quota check runs at once. Logged-out users are sent to the
                // login screen instead.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(num)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestRecordPermission();
                    } else {
                        checkQuotaAndStart();
                    }
                } else {
                    startActivity(new Intent(this, LoginMainActivity.class));
                }
                break;
            case R.id.tv_cancel_record:  //取消录音
            case R.id.dialog_bottomsheet_manger: //手动编辑
                // Cancel and manual edit both discard the session. The cancellation runs on a
                // background thread, and the map and transcript are cleared here so that the next
                // start begins empty.
                this.stopRecognizeAsync();
                timerOffset = 0;
                synchronized (sliceResults) {
                    sliceResults.clear();
                }
                et_recog_result.setText("");
                switchRecordingView(false);
                break;
            case R.id.ic_yellow_clean: //清空双列文本框
                showClearDialog();
                break;
            case R.id.ll_clear:
                clearTexts();
                break;
            case R.id.text_exchange_lang_text_view:
                // Swaps the source and target locale aliases and language codes through
                // temporaries. refreshLanguages then redraws both labels and may choose a new
                // engine model from the new source's tag, and src_code and dst_code are refreshed
                // to match.
                String src_tmp = ZZApplication.localeZhCnSecond;
                String src1_tmp = ZZApplication.langZhSecond;
                ZZApplication.localeZhCnSecond = ZZApplication.localeEnUsSecond;
                ZZApplication.langZhSecond = ZZApplication.langEnSecond;
                ZZApplication.localeEnUsSecond = src_tmp;
                ZZApplication.langEnSecond = src1_tmp;
                refreshLanguages();
                src_code = ZZApplication.langZhSecond;
                dst_code = ZZApplication.langEnSecond;
                break;
            case R.id.tv_translate:
                // An empty source shows a toast and sends nothing, whatever the login state is.
                translateSource = srcView.getText().toString().trim();
                if (TextUtils.isEmpty(translateSource)) {
                    Toast.makeText(RealtimeFanYiActivity.this, "请输入需要翻译的内容", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(num)) {
                        // This usage gate is shared with checkQuotaAndStart and the
                        // target-language pick. While isReady is true, the count for the phone is
                        // created if absent, then incremented and saved before the check, so a
                        // refused attempt still counts. A stored "2" becomes "3", which exceeds 2,
                        // so only vipState "1" proceeds; a stored "0" becomes "1" and translates.
                        // While isReady is false, the count is untouched.
                        if (ZZApplication.isReady) {
                            if (!dbCountHelper.hasCountRecord(num)) {
                                dbCountHelper.insertDefaultCounts(num);
                            }
                            String count = dbCountHelper.getAudioFanYiCount(num);
                            String count1 = String.valueOf(Integer.parseInt(count) + 1);
                            dbCountHelper.setAudioFanYiCount(num, count1);
                            if (Integer.parseInt(count1) > 2) {
                                String vipState = prefs.getString("vipState", "");
                                if ("1".equals(vipState.trim())) {
                                    src_code = ZZApplication.langZhSecond;
                                    dst_code = ZZApplication.langEnSecond;
                                    request(80);
                                } else {
                                    showVipPrompt("开通VIP会员，解锁功能");
                                }
                            } else {
                                src_code = ZZApplication.langZhSecond;
                                dst_code = ZZApplication.langEnSecond;
                                request(80);
                            }
                        } else {
                            src_code = ZZApplication.langZhSecond;
                            dst_code = ZZApplication.langEnSecond;
                            request(80);
                        }
                    } else {
                        //如果没有登录和注册跳转到登录和注册界面
                        startActivity(new Intent(this, LoginMainActivity.class));
                    }
                }
                break;
            case R.id.ic_copy:
                String sourceText = srcView.getText().toString().trim();
                String translatedText = resultText.getText().toString().trim();
                // The source and the translation are joined by a dashed separator line. Copying is
                // refused only when both are empty, so one empty side still copies the separator.
                String showtext = sourceText + "\n----------------------------------\n" + translatedText + "\n";
                if (TextUtils.isEmpty(sourceText) && TextUtils.isEmpty(translatedText)) {
                    Toast.makeText(RealtimeFanYiActivity.this, "没有可复制的内容", Toast.LENGTH_SHORT).show();
                } else {
                    ClipboardManager cm1 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", showtext);
                    cm1.setPrimaryClip(mClipData);
                    Toast.makeText(RealtimeFanYiActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ic_fanyi_result_delete:
                // Clears only the translation; the source text stays.
                resultText.setText("");
                break;
            case R.id.ic_share:
                String yuan1 = srcView.getText().toString().trim();
                String fan1 = resultText.getText().toString().trim();
                String shareTxt = yuan1 + "\n----------------------------------\n" + fan1 + "\n";
                // Uses the same layout as copy but has no emptiness check, so even two empty
                // fields are written to a file and shared.
                shareText(shareTxt);
                break;
            case R.id.tv_speek_dst:
                String readText1 = resultText.getText().toString();
                if (TextUtils.isEmpty(readText1)) {
                    Toast.makeText(RealtimeFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Only taps that PreventDoubleClickUtil allows reach toggleSpeak.
                    boolean readCanSpeak1 = PreventDoubleClickUtil.isClickAllowed();
                    if (readCanSpeak1) {
                        toggleSpeak(readText1);
                    }
                }
                break;
            case R.id.tv_speek_src:
                // Applies the same read-aloud toggle to the source text instead of the
                // translation.
                String readText2 = srcView.getText().toString();
                if (TextUtils.isEmpty(readText2)) {
                    Toast.makeText(RealtimeFanYiActivity.this, "需要朗读的内容为空", Toast.LENGTH_SHORT).show();
                } else {
                    boolean readCanSpeak2 = PreventDoubleClickUtil.isClickAllowed();
                    if (readCanSpeak2) {
                        toggleSpeak(readText2);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Each call writes a new file named after the current milliseconds plus ".txt" inside the
     * recordTextFileName folder under the app's external files directory, then shares it. No code
     * here deletes earlier files.
     */
    public void shareText(String shareTxt) {
        FileUtils fileUtils = new FileUtils();
        String currentTimeStamp = System.currentTimeMillis() + "";
        String fileName = currentTimeStamp + ".txt";
        String filePath = this.getExternalFilesDir(null).getAbsolutePath() + File.separator + ZZApplication.recordTextFileName;
        //文件夹位置
        fileUtils.createDirectory(filePath);
        //创建文件
        fileUtils.createFileInDirectory(filePath, fileName);
        //写入文件
        fileUtils.writeLineToFile(filePath, fileName, shareTxt, false);
        filePath = filePath + File.separator + fileName;
        shareFile(filePath);
    }

    public final void shareFile(String filepath) {
        File file = new File(filepath);
        //7.0及以上通过 FileProvider 获取 Uri
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("text/plain");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Builds entries from the parallel CommonUtil arrays, walking from the last index to the
     * first, so each array must be at least as long as languageNames. Later matches overwrite
     * earlier ones, so the lowest index whose alias matches wins. Both locale aliases must match
     * some entry, because src and dst are read after the loop.
     */
    public final void refreshLanguages() {
        List<LanguageEntity> list = new ArrayList<LanguageEntity>();
        LanguageEntity tmp, src, dst;
        src = dst = tmp = null;
        for (int i = CommonUtil.languageNames.length - 1; i >= 0; i--) {
            LanguageEntity temp = new LanguageEntity();
            temp.setName(CommonUtil.languageNames[i]);
            temp.setAlias(CommonUtil.languageAliases[i]);
            temp.setCode(CommonUtil.languageCodes[i]);
            temp.setSelected(false);
            temp.setTag(CommonUtil.languageTags[i]);
            list.add(temp);
            tmp = temp;
            if (tmp.getAlias().equals(ZZApplication.localeEnUsSecond)) {
                dst = tmp;
            }
            // A source match also replaces the engine model, but only when the entry has a
            // non-empty tag; otherwise the previous model stays.
            if (tmp.getAlias().equals(ZZApplication.localeZhCnSecond)) {
                src = tmp;
                String tag = tmp.getTag();
                if (!TextUtils.isEmpty(tag)) {
                    asrengine_type = tag;
                }
            }
        }
        //判断默认语言，中文，中文简写，英文，英文简写
        if ("0".equals(ZZApplication.defaultTypeCode)) {
            // Labels show the full name when defaultTypeCode is "0" and the alias in every other
            // case; onActivityResult follows the same rule.
            language_src.setText(src.getName());
            language_dst.setText(dst.getName());
        } else {
            language_src.setText(src.getAlias());
            language_dst.setText(dst.getAlias());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        try {
            if (aaiClient != null) {
                aaiClient.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createAaiClient(String cosToken, String cosId, String cosKey) {
        // These timeouts are set on ClientConfiguration through static calls before any client is
        // built: 3000 ms to connect and 5000 ms to write.
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000); // connect timeout 3s
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000); // response timeout 5s
        try {
            // Releasing first keeps a single client at a time. If release throws, the field keeps
            // the old instance, the null check below fails, and no new client is built from the
            // fresh credentials.
            if (aaiClient != null) {
                aaiClient.release();
                aaiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (aaiClient == null) {
            //tencent
            int appId = Integer.parseInt("0000000000");
            aaiClient = new AAIClient(this, appId, 0, cosId, cosKey, cosToken);
        }
    }

    /**
     * Called on a new thread from toggleRecognition. Results and state come back only through the
     * two listener fields.
     */
    private void startAudioRecognize(AudioRecognizeRequest audioRequest, AudioRecognizeConfiguration audioConf) {
        aaiClient.startAudioRecognize(audioRequest, resultListener, stateListener, audioConf);
    }

    /**
     * Cancels the running task, while finishAaiTask stops it instead. Both do nothing while the
     * client is null, which is the case before the first credentials arrive.
     */
    private void stopAaiTask() {
        if (aaiClient != null) {
            aaiClient.cancelAudioRecognize();
        }
    }

    private void finishAaiTask() {
        if (aaiClient != null) {
            aaiClient.stopAudioRecognize();
        }
    }

    /**
     * The branch for versions before 6.0 repeats the check that onClick makes, so direct callers
     * also reach the quota check.
     */
    public void requestRecordPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //版本小于6.0，只需检查app是否有这些权限。
            checkQuotaAndStart();
        } else {//高于6.0的系统  requestPermission
            EasyPermission easyPermission = EasyPermission.build();
            easyPermission.setContext(this);
            easyPermission.mRequestCode(1001);
            // Uses the request code 1001, which onActivityResult also forwards to
            // EasyPermissionHelper. If the permission is refused, nothing else happens and
            // recognition does not start.
            easyPermission.mPerms(Manifest.permission.RECORD_AUDIO);
            easyPermission.setAutoOpenAppDetails(true);
            easyPermission.mAlertInfo(new PermissionAlertInfo("权限使用说明",
                    "1.语音翻译功能进行实时语音识别,需要使用录音权限;\n2.拒绝或关闭权限,可能会影响功能的正常使用"));
            easyPermission.mResult(new EasyPermissionResult() {
                @Override
                public void onPermissionsAccess(int requestCode) {
                    super.onPermissionsAccess(requestCode);
                    //已授权
                    checkQuotaAndStart();
                }

                @Override
                public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedList) {
                    super.onPermissionsDismiss(requestCode, deniedList);
                    //未授权
                }
            });
            easyPermission.requestPermission();
        }
    }

    /**
     * Applies the usage gate described at the translate button. When the gate allows it, a
     * progress dialog is shown and request 98 is sent; onSuccess then chains 98 to 99, and 99 to
     * toggleRecognition.
     */
    public void checkQuotaAndStart() {
        if (ZZApplication.isReady) {
            String num = prefs.getString("userPhone", "");
            if (!dbCountHelper.hasCountRecord(num)) {
                dbCountHelper.insertDefaultCounts(num);
            }
            String count = dbCountHelper.getAudioFanYiCount(num);
            String count1 = String.valueOf(Integer.parseInt(count) + 1);
            dbCountHelper.setAudioFanYiCount(num, count1);
            if (Integer.parseInt(count1) > 2) {
                String vipState = prefs.getString("vipState", "");
                if ("1".equals(vipState.trim())) {
                    DialogMaker.showCancelableProgress(this, getResources().getString(R.string.text_loading), false);
                    request(98);
                } else {
                    showVipPrompt("开通VIP会员，解锁功能");
                }
            } else {
                DialogMaker.showCancelableProgress(this, getResources().getString(R.string.text_loading), false);
                request(98);
            }
        } else {
            DialogMaker.showCancelableProgress(this, getResources().getString(R.string.text_loading), false);
            request(98);
        }
    }

    /**
     * Starts a session when recording is false and finishes one otherwise. Callers on the start
     * path rely on recording being false, which onStopRecord or the finish button leaves behind.
     */
    public void toggleRecognition() {
        if (recording) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The offset is base minus now, so 12 seconds into the session it is -12000.
                    // endTime is taken in the same step, and request 100 later uses it.
                    timerOffset = chronometer_record_time.getBase() - SystemClock.elapsedRealtime();
                    chronometer_record_time.stop();
                    endTime = SystemClock.elapsedRealtime();
                }
            });
            // The stop call runs off the UI thread; recording is cleared later by onStopRecord,
            // not here.
            new Thread(() -> finishAaiTask()).start();
        } else {
            timerOffset = 0;
            startTime = SystemClock.elapsedRealtime();
            synchronized (sliceResults) {
                sliceResults.clear();
            }
            if (aaiClient != null) {
                // Cancels any leftover task before the new one starts; the returned flag is only
                // logged.
                boolean exist = aaiClient.cancelAudioRecognize();
                AAILogger.info(logTag, "taskExist=" + exist);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    et_recog_result.setText("");
                }
            });
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // timerOffset was just set to 0, so the chronometer starts from zero.
                    chronometer_record_time.setBase(SystemClock.elapsedRealtime() + timerOffset);
                    chronometer_record_time.start();
                }
            });
            AudioRecognizeRequest audioRequest;
            AudioRecognizeConfiguration audioConf;
            AudioRecognizeRequest.Builder requestBuilder = new AudioRecognizeRequest.Builder();
            DemoAudioRecordDataSource recordDataSource = new DemoAudioRecordDataSource(recordSilentMode);
            recordDataSource.setStatusListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
                @Override
                public void onAudioData(int size, short[] src, int length) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 每隔60个采样取一个点绘制波形
                            for (int i = 0; i < length; i += 60) {
                                // Draws one point every 60 samples. A buffer of 1024 samples uses
                                // indices 0, 60 and so on up to 1020, which is 18 points.
                                wv_wave_view.addData(src[i]);
                            }
                        }
                    });
                }

                @Override
                public void onRecordStarted() {

                }

                @Override
                public void onRecordStopped() {

                }
            });
            String engine_type = "asr====>" + asrengine_type;
            requestBuilder.pcmAudioDataSource(recordDataSource);
            // The engine model comes from asrengine_type; the numeric switches below are SDK
            // request options passed as they stand.
            requestBuilder.setEngineModelType(asrengine_type);
            requestBuilder.setFilterDirty(0);
            requestBuilder.setFilterModal(0);
            requestBuilder.setFilterPunc(0);
            requestBuilder.setConvert_num_mode(1);
            requestBuilder.setNeedvad(1);
            requestBuilder.setWordInfo(1);
            audioRequest = requestBuilder.build();
            AudioRecognizeConfiguration.Builder confBuilder = new AudioRecognizeConfiguration.Builder();
            // These values apply to this session only, because a new configuration is built on
            // every start.
            confBuilder.setSilentDetectTimeOut(false);
            confBuilder.setSilentDetectTimeOutAutoStop(true);
            confBuilder.audioFlowSilenceTimeOut(5000);
            confBuilder.minVolumeCallbackTime(80);
            confBuilder.isCompress(sliceResultEnabled);
            audioConf = confBuilder.build();
            // Recognition runs on a new thread, off the UI thread; results reach the screen only
            // through runOnUiThread in the listeners.
            Thread thread = new Thread(() -> startAudioRecognize(audioRequest, audioConf));
            thread.start();
        }
    }

    /**
     * Appends each value followed by "\r\n" in map order, while holding the map's lock. For
     * example, {"v_0":"hello","v_1":"world"} gives "hello\r\nworld\r\n", and an empty map gives
     * "".
     */
    public final String joinSliceValues(Map<String, String> data) {
        StringBuffer buffer = new StringBuffer();
        synchronized (data) {
            Iterator iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                String value = (String) entry.getValue();
                buffer.append(value + "\r\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Touches a view, so it must run on the UI thread; both listener callers reach it through
     * runOnUiThread.
     */
    public final void setRecognizedText(String text) {
        et_recog_result.setText(text);
    }

    /**
     * Cancels rather than stops the task, and it returns before the cancellation has finished.
     */
    public final void stopRecognizeAsync() {
        new Thread(() -> stopAaiTask()).start();
    }

    //清空文本
    public void clearTexts() {
        // Leaves the recognition field untouched, unlike the confirm button of showClearDialog,
        // which clears all three fields.
        srcView.setText("");
        resultText.setText("");
    }

    /**
     * Nothing is cleared until the user confirms; the negative button only closes the dialog.
     */
    public void showClearDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage("要清空内容吗?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                srcView.setText("");
                resultText.setText("");
                et_recog_result.setText("");
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose; the positive button opens
     * VipPayActivity. It is shown for the three special server codes handled in onSuccess.
     */
    public final void showUpgradeDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RealtimeFanYiActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 创建提示框
        builder.show();
    }

    /**
     * Has the same layout and buttons as showUpgradeDialog but is shown by the local usage gate
     * rather than by a server code.
     */
    public final void showVipPrompt(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RealtimeFanYiActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // 创建提示框
        builder.show();
    }

    /**
     * Maps each request code to a call on action: 80 translates translateSource from src_code to
     * dst_code, 98 fetches the credentials that onSuccess parses, 99 calls checkBeforeAsrRealtime,
     * and 100 submits the session length. Any other code returns null, which onSuccess ignores.
     */
    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case 80:
                return action.translateText(translateSource, src_code, dst_code);
            case 98:
                return action.getTencentFederationToken();
            case 99:
                return action.checkBeforeAsrRealtime();
            case 100:
                //longtime
                String longtime = String.valueOf(endTime - startTime);
                // Sends the difference as a decimal string of milliseconds; for example, 62500 -
                // 50000 is sent as "12500".
                return action.asrRealtimeResultSubmit(longtime);
        }
        return null;
    }

    /**
     * Dismisses the progress dialog first, then parses the result as JSON whose "code" picks the
     * branch. A null result does nothing, and a parse error is printed and swallowed, so the
     * screen stays as it was.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        DialogMaker.dismissDialog();
        String succStr = "";
        if (result != null) {
            succStr = (String) result;
            switch (requestCode) {
                case 80:
                    try {
                        JSONObject obj = new JSONObject(succStr);
                        int code = obj.getInt("code");
                        if (code == 200) {
                            // The "data" field is itself a JSON string that is parsed again. An
                            // error toast and a translation can both appear, and only the first
                            // trans_result element is shown.
                            String data = obj.getString("data");
                            JSONObject object = new JSONObject(data);
                            if (object.has("error_code")) {
                                Toast.makeText(RealtimeFanYiActivity.this, object.getString("error_msg"), Toast.LENGTH_SHORT).show();
                            }
                            if (object.has("trans_result")) {
                                JSONArray array = object.getJSONArray("trans_result");
                                JSONObject object1 = array.getJSONObject(0);
                                String src = object1.getString("src");
                                String dst = object1.getString("dst");
                                resultText.setText(dst);
                                resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
                            }
                        } else {
                            Toast.makeText(RealtimeFanYiActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 98:
                    try {
                        succStr = (String) result;
                        JSONObject obj = new JSONObject(succStr);
                        int code = obj.getInt("code");
                        String message = obj.getString("message");
                        if (code == 200) {
                            String data = obj.getString("data");
                            String ser = data;
                            try {
                                // If decryption throws, ser keeps the raw data, so a payload that
                                // is not encrypted still parses as JSON.
                                ser = AES.decrypt(data, "YOUR_AES_KEY_16B");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject object = new JSONObject(ser);
                            // Without a Credentials object nothing further happens, and the start
                            // chain stops here.
                            if (object.has("Credentials")) {
                                JSONObject object1 = object.getJSONObject("Credentials");
                                String token = object1.getString("Token");
                                String id = object1.getString("TmpSecretId");
                                String key = object1.getString("TmpSecretKey");
                                createAaiClient(token, id, key);
                                // Request 99 is sent only after createAaiClient, so the client
                                // exists when 99 succeeds and recognition starts.
                                request(99);
                            }
                        } else if (code == 356 || code == 359 || code == 358) {
                            showUpgradeDialog(message);
                            DialogMaker.dismissDialog();
                        } else {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                            DialogMaker.dismissDialog();
                        }
                    } catch (Exception e) {
                        DialogMaker.dismissDialog();
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    DialogMaker.dismissDialog();
                    try {
                        succStr = (String) result;
                        JSONObject obj = new JSONObject(succStr);
                        int code = obj.getInt("code");
                        String message = obj.getString("message");
                        if (code == 200) {
                            // Relies on recording being false so that toggleRecognition takes the
                            // start branch, then shows the recording panel.
                            toggleRecognition();
                            switchRecordingView(true);
                        } else if (code == 356 || code == 359 || code == 358) {
                            showUpgradeDialog(message);
                        } else {
                            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    //longtime
                    try {
                        // Only the code is read; this response changes nothing on screen.
                        succStr = (String) result;
                        JSONObject obj = new JSONObject(succStr);
                        int code = obj.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Only closes the progress dialog, so a failed request shows no message and a start chain
     * simply ends.
     */
    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissDialog();
    }

    /**
     * Tapping the same text again while it is being read stops it and clears the record. Different
     * text stops the current speech and starts the new text 150 ms later.
     */
    public void toggleSpeak(final String msg) {
        if (!sourceSpeakText.equals(msg)) {
            sourceSpeakText = msg;
            if (tts != null) {
                tts.stop();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakText(msg);
                    }
                }, 150);
            }
        } else {
            if (tts != null) {
                tts.stop();
                sourceSpeakText = "";
            }
        }
    }

    private void speakText(String text) {
        // QUEUE_FLUSH drops anything still queued. The utterance id is what makes the progress
        // listener's onDone and onError callbacks fire.
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "chat");
    }

    /**
     * Speech is stopped whenever the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tts != null) {
            tts.stop(); // 不管是否正在朗读TTS都被打断
        }
    }

    /**
     * Nothing is configured unless initialisation succeeds; tts stays non-null even then, so speak
     * calls still go to the engine.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // Only LANG_AVAILABLE and LANG_COUNTRY_AVAILABLE keep US English. Any other result,
            // including LANG_COUNTRY_VAR_AVAILABLE, switches to Chinese.
            int result = tts.setLanguage(Locale.US);

            if (result != TextToSpeech.LANG_COUNTRY_AVAILABLE
                    && result != TextToSpeech.LANG_AVAILABLE) {
                // Fall back to Chinese when US English is not available
                tts.setLanguage(Locale.CHINA);
            }
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    LogUtils.d("播报开始");
                }

                @Override
                public void onDone(String utteranceId) {
                    LogUtils.d("播报结束");
                    // Clearing the stored text lets the next tap on the same text start speaking
                    // again rather than stop.
                    sourceSpeakText = "";
                }

                @Override
                public void onError(String utteranceId) {
                    LogUtils.d("播报出错");
                    sourceSpeakText = "";
                }
            });
            // The rate is 1.8 times the normal rate of 1.0.
            tts.setSpeechRate(1.8f);
        }
    }

    /**
     * The whole body after the permission forwarding is wrapped in a try, so a bad extra or a
     * count that is not a number is printed and ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1001 matches the one given to EasyPermission, so that result goes to the
        // helper and then continues with the checks below.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
        // A result with no Intent data leaves the labels, the engine model and the translation
        // unchanged.
        if (intent == null)
            return;
        try {
            String code = intent.getStringExtra("code");
            String name = intent.getStringExtra("name"); //中文全名
            String name1 = intent.getStringExtra("englishName");
            String tag = intent.getStringExtra("asr");

            switch (requestCode) {
                case REQUEST_CODE_FOR_LANG_SRC:
                    //说话语言
                    if (!TextUtils.isEmpty(tag)) {
                        // Only a non-empty "asr" extra replaces the engine model, which the next
                        // recognition start uses.
                        asrengine_type = tag;
                    }
                    //判断默认语言，中文，中文简写，英文，英文简写
                    if ("0".equals(ZZApplication.defaultTypeCode)) {
                        language_src.setText(name);
                    } else {
                        language_src.setText(name1);
                    }
                    break;
                case REQUEST_CODE_FOR_LANG_DST:
                    //翻译语言
                    if ("0".equals(ZZApplication.defaultTypeCode)) {
                        // A target pick also re-translates the current source at once, under the
                        // same login check and usage gate as the translate button. A logged-out
                        // user or an empty source makes it update only the label.
                        language_dst.setText(name);
                    } else {
                        language_dst.setText(name1);
                    }
                    //翻译文本
                    String token1 = prefs.getString("tokenid", "");
                    String num1 = prefs.getString("userPhone", "");
                    if (!TextUtils.isEmpty(token1) && !TextUtils.isEmpty(num1)) {
                        translateSource = srcView.getText().toString().trim();
                        if (!TextUtils.isEmpty(translateSource)) {
                            if (ZZApplication.isReady) {
                                if (!dbCountHelper.hasCountRecord(num1)) {
                                    dbCountHelper.insertDefaultCounts(num1);
                                }
                                String count = dbCountHelper.getAudioFanYiCount(num1);
                                String count11 = String.valueOf(Integer.parseInt(count) + 1);
                                dbCountHelper.setAudioFanYiCount(num1, count11);
                                if (Integer.parseInt(count11) > 2) {
                                    String vipState = prefs.getString("vipState", "");
                                    if ("1".equals(vipState.trim())) {
                                        src_code = ZZApplication.langZhSecond;
                                        dst_code = ZZApplication.langEnSecond;
                                        request(80);
                                    } else {
                                        showVipPrompt("开通VIP会员，解锁功能");
                                    }
                                } else {
                                    src_code = ZZApplication.langZhSecond;
                                    dst_code = ZZApplication.langEnSecond;
                                    request(80);
                                }
                            } else {
                                src_code = ZZApplication.langZhSecond;
                                dst_code = ZZApplication.langEnSecond;
                                request(80);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
