package com.zalvitro.main.activity.realtime;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.utils.WavCache;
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
import com.zalvitro.audioedit.utils.PcmToWav;
import com.zalvitro.audioedit.view.Chronometer;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.activity.LoginMainActivity;
import com.zalvitro.main.activity.VipPayActivity;
import com.zalvitro.main.util.AES;
import com.zalvitro.main.util.AudioFileUtil;
import com.zalvitro.main.util.CallbackAsyncTask;
import com.zalvitro.main.util.PreventDoubleClickUtil;
import com.zalvitro.main.util.SaveUtils;
import com.zalvitro.main.util.SharedPreferencesSettings;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.local.DBCountHelper;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.WaveView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RealtimeMergeActivity extends BaseActivity implements View.OnClickListener {
    AAIClient aaiClient = null;
    private Button start;
    private Button cancel;
    private TextView recognizeState;
    private TextView volume;
    private Switch mIsCompressSW;

    private String TAG = RealtimeMergeActivity.class.getName();
    // 腾讯云 AppId
    public static final String apppId = "0000000000";
    public static final int projectId = 0;
    private boolean isRecording = false;
    private boolean isCompress = false;
    private Handler handler;

    private EditText recognizeResult;
    private ImageView iv_back;

    private TextView tv_dst;
    private Button btn_right_save;
    private LinearLayout ll_select_dst;
    private RelativeLayout rl_left_back;
    private ImageView iv_start_stop;
    private Chronometer chronometer_record_time;
    private WaveView wave_view;
    private LinearLayout ll_wave_view;
    /**
     * Negative elapsed milliseconds of the current and earlier sessions. It is 0 before the first
     * run.
     */
    public long escapeTime = 0;
    private ScrollView scrollView_recognize_result;
    private SharedPreferencesSettings sps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
        sps = new SharedPreferencesSettings(this);
        dbCountHelper = new DBCountHelper(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_left_back = (RelativeLayout) findViewById(R.id.rl_left_back);
        rl_left_back.setOnClickListener(this);
        ll_wave_view = (LinearLayout) findViewById(R.id.ll_wave_view);
        ll_wave_view.setVisibility(View.GONE);
        wave_view = (WaveView) findViewById(R.id.wave_view);
        iv_start_stop = (ImageView) findViewById(R.id.iv_start_stop);
        chronometer_record_time = (Chronometer) findViewById(R.id.chronometer_record_time);
        btn_right_save = (Button) findViewById(R.id.btn_right_save);
        btn_right_save.setOnClickListener(this);
        btn_right_save.setVisibility(View.GONE);

        start = (Button) findViewById(R.id.start);
        cancel = (Button) findViewById(R.id.cancel);

        recognizeState = (TextView) findViewById(R.id.recognize_state);
        volume = (TextView) findViewById(R.id.volume);

        mIsCompressSW = (Switch) findViewById(R.id.switch1);
        recognizeResult = (EditText) findViewById(R.id.recognize_result);
        recognizeResult.setVisibility(View.GONE);
        recognizeResult.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the caret at the end so the newest recognised text stays in view as the
                // transcript grows.
                recognizeResult.setSelection(recognizeResult.getText().length(), recognizeResult.getText().length());
                recognizeResult.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save button appears only when the transcript holds non-blank text.
                if (TextUtils.isEmpty(recognizeResult.getText().toString().trim())) {
                    btn_right_save.setVisibility(View.GONE);
                } else {
                    btn_right_save.setVisibility(View.VISIBLE);
                }

            }
        });

        handler = new Handler(this.getMainLooper());

        ll_select_dst = (LinearLayout) findViewById(R.id.ll_select_dst);
        tv_dst = (TextView) findViewById(R.id.tv_dst);
        // The dialect model is shown with a fixed label instead of modelName. Line 380 repeats
        // this rule and must stay in step with it.
        if ("16k_zh_dialect".equals(ZZApplication.modelTypeName)) {
            tv_dst.setText("多方言");
        } else {
            tv_dst.setText(ZZApplication.modelName);
        }
        ll_select_dst.setOnClickListener(this);
        iv_start_stop.setOnClickListener(this);
        cancel.setOnClickListener(this);
        mIsCompressSW.setOnCheckedChangeListener((buttonView, isChecked) -> {
            isCompress = isChecked;
            Toast.makeText(this, "音频压缩修改将在下次识别生效:" + isChecked, Toast.LENGTH_LONG).show();
        });
    }

    public void updateScrollViewHeight() {
        // Posting defers the read until after layout. Before that, getHeight returns 0.
        scrollView_recognize_result.post(new Runnable() {
            @Override
            public void run() {
                // 获取EditText的实际高度
                int editTextHeight = recognizeResult.getHeight();
                // 设置ScrollView的高度与EditText一致
                scrollView_recognize_result.getLayoutParams().height = editTextHeight;
                scrollView_recognize_result.requestLayout(); // 必须调用此方法刷新布局
            }
        });
    }

    /**
     * 判断EditText是否超出行数限制（可垂直滚动）
     */
    private boolean canVerticalScroll(EditText editText) {
        return editText.getLineCount() > editText.getMaxLines();
    }

    @Override
    protected void onDestroy() {
        // Releases the SDK client so that it stops holding the recorder after the screen closes.
        if (aaiClient != null) {
            aaiClient.release();
        }
        super.onDestroy();
    }

    /**
     * Replaces the whole text with the rebuilt transcript on each callback, rather than appending.
     * This also fires the watcher that shows or hides the save button.
     */
    private void ShowMsg(final String msg) {
        runOnUiThread(() -> {
            recognizeResult.setText(msg);
            recognizeResult.setMovementMethod(ScrollingMovementMethod.getInstance());
        });
    }

    long asrRealtimeStartTime = 0;
    long asrRealtimeEndTime = 0;

    @Override
    public void onClick(View v) {
        String sid = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        switch (v.getId()) {
            case R.id.btn_right_save:
                if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    // Saving is blocked while recording, because chunks are written to the PCM
                    // file only when recording stops.
                    if (isRecording) {
                        Toast.makeText(this, getString(R.string.please_stop_record), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DialogMaker.showProgressDialog(this, getString(R.string.loading), false);
                    request(100);
                }
                break;
            case R.id.ll_select_dst:
                if (isRecording) {
                    Toast.makeText(this, getString(R.string.please_stop_record), Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivityForResult(new Intent(this, SelectLangModelActivity.class), 100);
                break;
            case R.id.iv_back:
            case R.id.rl_left_back:
                if (isRecording) {
                    showRecordingRemainWhenQuit();
                } else {
                    finish();
                }

                break;

            case R.id.iv_start_stop:
                if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(this, LoginMainActivity.class));
                } else {
                    recognizeResult.setVisibility(View.VISIBLE);
                    if (isRecording) {
                        doStartOrStopRecordAndRecognize();
                    } else {
                        // The double-click guard applies only to starting, which triggers the
                        // permission and network chain. Stopping is not debounced.
                        if (PreventDoubleClickUtil.noDoubleClick()) {
                            doRequestPermission();
                        }
                    }
                }

                break;
            case R.id.cancel:
                AAILogger.info(TAG, "cancel button is clicked..");
                // Cancel runs on a worker thread. The start button is re-enabled only when a
                // client exists to cancel.
                new Thread(() -> {
                    boolean cancelTask = false;
                    if (aaiClient != null) {
                        cancelTask = aaiClient.cancelAudioRecognize();
                        handler.post(() -> iv_start_stop.setEnabled(true));
                    }
                    if (!cancelTask) {
                        handler.post(() -> recognizeState.setText(getString(R.string.cant_cancel)));
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    boolean isSaveAudioRecordFiles = false;

    @Override
    public Object doInBackground(int tag, String id) throws HttpException {
        switch (tag) {
            case 98:
                return action.getTencentFederationToken();
            case 99://腾讯云引擎信息检查
                return action.checkBeforeAsrRealtime();
            case 100:// 实时识别结果提交
                String escapeTimeStr = String.valueOf(Math.abs(escapeTime));
                return action.asrRealtimeResultSubmit(escapeTimeStr);
        }
        return null;
    }

    @Override
    public void onSuccess(int tag, Object result) {
        if (result != null) {
            switch (tag) {
                case 98:
                    try {
                        String jsonStr = (String) result;
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.getInt("code") == 200) {
                            String jsonData = jsonObject.getString("data");

                            try {
                                // If decryption throws, jsonData keeps the raw string and is
                                // parsed as-is. A parse failure then lands in the outer catch,
                                // which dismisses the progress dialog.
                                jsonData = AES.decryptFromBase64(jsonData, "AES_KEY_PLACEHOLDER");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject jsonObject2 = new JSONObject(jsonData);
                            // Without a Credentials object, neither the SDK is created nor request
                            // 99 issued, so recording does not start.
                            if (jsonObject2.has("Credentials")) {
                                JSONObject Credentials = jsonObject2.getJSONObject("Credentials");
                                initRealtimeTecentSDK(Credentials.getString("Token"), Credentials.getString("TmpSecretId"), Credentials.getString("TmpSecretKey"));
                                request(99);
                            } else {
                                DialogMaker.dismissProgressDialog();
                            }
                        } else {
                            DialogMaker.dismissProgressDialog();
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        DialogMaker.dismissProgressDialog();
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    // The dialog is dismissed before the code is checked, so it closes on both the
                    // start and error paths.
                    DialogMaker.dismissProgressDialog();
                    try {
                        String jsonStr = (String) result;
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.getInt("code") == 200) {
                            doStartOrStopRecordAndRecognize();
                            ll_wave_view.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    DialogMaker.dismissProgressDialog();
                    // The merge starts as soon as the submit call returns a non-null result,
                    // whatever its code.
                    mergePCMFilesToWAVFile();

                    try {
                        String jsonStr = (String) result;
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        jsonObject.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int tag, int statusCode, Object content) {
        DialogMaker.dismissProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the permission request code at line 769. This is forwarded before the
        // null-data check because a return from the app settings page may carry no Intent data.
        if (requestCode == (1001)) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (null == data) {
            return;
        }
        // 100 matches the model picker started at line 242. The label is refreshed because the
        // picker changes ZZApplication.modelTypeName and modelName.
        if (requestCode == 100) {
            if ("16k_zh_dialect".equals(ZZApplication.modelTypeName)) {
                tv_dst.setText("多方言");
            } else {
                tv_dst.setText(ZZApplication.modelName);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    public void doStartOrStopRecordAndRecognize() {

        // The button stays disabled until onStartRecord, onSuccess or onFailure re-enables it, so
        // a second tap cannot start or stop twice.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iv_start_stop.setEnabled(false);
            }
        });

        if (isRecording) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stores the elapsed time as a negative number of milliseconds: base minus
                    // now. With a base of 10,000 and a stop at 25,000, escapeTime is -15,000. That
                    // sign is why line 298 applies Math.abs before submitting.
                    escapeTime = chronometer_record_time.getBase() - SystemClock.elapsedRealtime();
                    chronometer_record_time.stop();
                    asrRealtimeEndTime = SystemClock.elapsedRealtime();
                }
            });

            // Stopping runs off the UI thread. isRecording turns false only when onStopRecord
            // fires, not here.
            new Thread(() -> {
                if (aaiClient != null) {
                    aaiClient.stopAudioRecognize();
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    asrRealtimeStartTime = SystemClock.elapsedRealtime();
                    ll_wave_view.setVisibility(View.VISIBLE);
                    // Adding the negative escapeTime to now moves the base back by the time
                    // already recorded, so the chronometer carries on rather than restarting.
                    // Resuming at 40,000 with -15,000 gives a base of 25,000, and the display
                    // shows 15 s. On the first run escapeTime is 0 and the count starts from zero.
                    chronometer_record_time.setBase(SystemClock.elapsedRealtime() + escapeTime);
                    chronometer_record_time.start();
                }
            });

            AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
            DemoAudioRecordDataSource audioSource = new DemoAudioRecordDataSource(isSaveAudioRecordFiles);
            audioSource.setOnAudioStatusUpdateListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {

                @Override
                public void onStartRecording() {
                    filePathTmp = getExternalFilesDir(ZZApplication.saveAudioPCMFileDir).getAbsolutePath();
                    fileNameTmp = System.currentTimeMillis() + ".pcm";
                    // Each recording session adds one path. The order of pcmFilePathList is the
                    // order in which mergePCMFilesToWAVFile joins the pieces.
                    pcmFilePathList.add(filePathTmp + "/" + fileNameTmp);
                }

                @Override
                public void onStopRecording() {
                    String filePath = filePathTmp + "/" + fileNameTmp;

                    File file = new File(filePath);
                    if (file.exists()) {
                        Log.i("GG", "存在就先刪除");
                        file.delete();
                    }
                    try {
                        outputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        outputStream = null;
                    }
                    // Drains every buffered chunk into the PCM file named at onStartRecording. The
                    // size is checked again inside the lock because the recording callback may add
                    // chunks concurrently. Each chunk is removed from the front, so file order
                    // matches capture order.
                    while (write_data.size() > 0) {
                        byte[] audioData = null;
                        synchronized (write_data) {
                            if (write_data.size() > 0) {
                                audioData = write_data.get(0);
                                write_data.remove(0);
                            }
                        }
                        if (audioData != null && outputStream != null) {
                            try {
                                outputStream.write(audioData);
                                outputStream.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onRecordData(short[] data, int length) {

                }

                @Override
                public void onRecordData(int rowLength, short[] data, int length) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 每60个采样取一个点绘制波形
                            for (int i = 0; i < length; i = i + 60) {
                                wave_view.addData(data[i]);
                            }

                        }
                    });

                    // Nothing is queued when the read reports ERROR_INVALID_OPERATION. The
                    // waveform above is still drawn from data.
                    if (AudioRecord.ERROR_INVALID_OPERATION != rowLength && rowLength >= 0) {
                        synchronized (write_data) {
                            // Each short sample becomes two bytes, so rowLength samples need
                            // rowLength * 2 bytes. For example, 640 samples become 1,280 bytes.
                            // The list is locked so that onStopRecording cannot take entries while
                            // one is being added.
                            byte[] tmp_data = new byte[rowLength * 2];
                            for (int i = 0; i < rowLength; i++) {
                                byte[] aa = getBytes(data[i]);
                                tmp_data[i * 2] = aa[0];
                                tmp_data[(i * 2) + 1] = aa[1];
                            }
                            write_data.add(tmp_data);
                        }
                    }

                }
            });

            AudioRecognizeRequest request = builder.pcmAudioDataSource(audioSource)
                    .setEngineModelType(ZZApplication.modelTypeName)
                    .setFilterDirty(0)
                    .setFilterModal(0)
                    .setFilterPunc(0)
                    .setConvert_num_mode(1)
                    .setNeedvad(1)
                    .setWordInfo(1)
                    .build();
            AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration.Builder()
                    .setSilentDetectTimeOut(false)
                    .setSilentDetectTimeOutAutoStop(true)
                    .audioFlowSilenceTimeOut(5000)
                    .minVolumeCallbackTime(80)
                    .isCompress(isCompress)
                    .build();
            // aaiClient is non-null here because this branch is reached only after request 98
            // succeeded and built it.
            new Thread(() -> {
                aaiClient.startAudioRecognize(request, audioRecognizeResultlistener, audioRecognizeStateListener, configuration);
            }).start();

        }
    }

    /**
     * 用临时凭证初始化腾讯SDK
     *
     * @param accessToken1    临时Token
     * @param accessTokenId1  临时SecretId
     * @param accessTokenKey1 临时SecretKey
     */
    public void initRealtimeTecentSDK(String accessToken1, String accessTokenId1, String accessTokenKey1) {
        // 设置连接超时和写入超时
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
        try {
            // Each credential fetch builds a new client. The previous one is released first so
            // that two clients do not hold the recorder at once.
            if (aaiClient != null) {
                aaiClient.release();
                aaiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (aaiClient == null) {
            // Integer.parseInt throws if apppId is not numeric. That exception is caught by the
            // enclosing catch in onSuccess for tag 98.
            aaiClient = new AAIClient(this, Integer.parseInt(apppId), projectId, accessTokenId1, accessTokenKey1, accessToken1);
        }
    }


    AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {

        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int order) {
            AAILogger.info(TAG, "分片on slice success..");
            AAILogger.info(TAG, "分片slice seq =" + order + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(TAG, "分片on slice success..   ResultJson =" + result.getResultJson());
            // The key is voiceId plus the sequence number. A later slice or segment with the same
            // key replaces the earlier text in place, so partial results are overwritten rather
            // than repeated. LinkedHashMap keeps first-insertion order, so an updated sentence
            // does not move to the end.
            resMap.put(result.getVoiceId() + "_" + order, result.getText());
            String msg = buildMessage(resMap);
            AAILogger.info(TAG, "分片slice msg=" + msg);
            ShowMsg(msg);
        }
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int order) {
            AAILogger.info(TAG, "语音流on segment success");
            AAILogger.info(TAG, "语音流segment seq =" + order + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(TAG, "语音流segment success..   ResultJson =" + result.getResultJson());

            // Shares its key format with onSliceSuccess, so a final segment result overwrites the
            // partial slice text for the same position.
            resMap.put(result.getVoiceId() + "_" + order, result.getText());
            String msg = buildMessage(resMap);
            AAILogger.info(TAG, "语音流segment msg=" + msg);
            ShowMsg(msg);
        }



        @Override
        public void onSuccess(AudioRecognizeRequest request, final String outputMsg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_start_stop.setEnabled(true);
                }
            });

            AAILogger.info(TAG, "识别结束, onSuccess..");
            AAILogger.info(TAG, "识别结束, result = " + outputMsg);
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, final ClientException clientException, final ServerException serverException, final String s) {
            if (s != null) {
                AAILogger.info(TAG, "onFailure response.. :" + s);
            }
            if (clientException != null) {
                AAILogger.info(TAG, "onFailure..:" + clientException);
            }
            if (serverException != null) {
                AAILogger.info(TAG, "onFailure..:" + serverException);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iv_start_stop.setEnabled(true);
                }
            });

        }
    };

    AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {

        ExecutorService mExecutorService;
        DataOutputStream dataOutputStream;
        String fileName = null;
        String filePath = null;

        @Override
        public void onNextAudioData(short[] data, int bufferLength) {
            if (isSaveAudioRecordFiles) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        WavCache.savePcmData(dataOutputStream, data, bufferLength);
                    }
                });
            }
        }

        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            // isRecording is set by the SDK callback, not by the tap, so the save, back and picker
            // guards apply only once capture has really begun.
            isRecording = true;
            AAILogger.info(TAG, "onStartRecord..");
            runOnUiThread(() -> {
                recognizeState.setText(getString(R.string.start_record));
                iv_start_stop.setEnabled(true);
                iv_start_stop.setImageResource(R.drawable.ic_white_stop);
            });

            if (isSaveAudioRecordFiles) {
                // A single-thread executor keeps PCM writes in arrival order and runs the close at
                // line 664 after all pending writes.
                if (mExecutorService == null) {
                    mExecutorService = Executors.newSingleThreadExecutor();
                }
                filePath = getExternalFilesDir(ZZApplication.saveAudioPCMFileDir).getAbsolutePath();
                fileName = System.currentTimeMillis() + ".pcm";

                // When saving is on, this path also joins pcmFilePathList, alongside the ones
                // added in onStartRecording of the data source.
                pcmFilePathList.add(filePath + "/" + fileName);
                dataOutputStream = WavCache.creatPmcFileByPath(filePath, fileName);
            }
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info(TAG, "onStopRecord..");
            isRecording = false;
            runOnUiThread(() -> {
                recognizeState.setText(getString(R.string.end_record));
                iv_start_stop.setImageResource(R.drawable.circle_voice);
            });

            if (isSaveAudioRecordFiles) {
                mExecutorService.execute(() -> {
                    WavCache.closeDataOutputStream(dataOutputStream);
                });
            }
        }

        @Override
        public void onSilentDetectTimeOut() {
            Log.d(TAG, "onSilentDetectTimeOut: ");
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, final int volumeInt) {
            AAILogger.info(TAG, "onVoiceVolume..");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    volume.setText(getString(R.string.volume) + volumeInt);
                }
            });
        }
    };

    public LinkedHashMap<String, String> resMap = new LinkedHashMap<>();

    /**
     * Joins every stored result in insertion order, each followed by CRLF. An empty map yields an
     * empty string.
     */
    private String buildMessage(Map<String, String> segmentResMap) {
        StringBuffer msgStrB = new StringBuffer();
        Iterator iter = segmentResMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String message = (String) entry.getValue();
            msgStrB.append(message + "\r\n");
        }
        String msg = msgStrB.toString();
        return msg;
    }

    public ArrayList<String> pcmFilePathList = new ArrayList<>();
    private FileOutputStream outputStream;
    private ArrayList<byte[]> write_data = new ArrayList<>();

    private String filePathTmp = "";
    private String fileNameTmp = "";

    private boolean mergeSuccess = false;
    private String mergeWavPath = "";

    /**
     * Joins all PCM pieces in list order into one WAV file under a "merge" plus milliseconds name.
     * The PCM files are deleted and the list cleared whether or not the merge succeeded.
     */
    public void mergePCMFilesToWAVFile() {
        DialogMaker.showProgressDialog(this, "处理中", false);
        CallbackAsyncTask task = new CallbackAsyncTask() {
            private long epochSecond;

            @Override
            public void run() {
                epochSecond = System.currentTimeMillis();
                String title = "merge" + epochSecond;
                String targetPath = AudioFileUtil.makeRingtoneFilename(RealtimeMergeActivity.this, title, ".wav");
                mergeWavPath = targetPath;
                // Runs off the UI thread. mergeSuccess and mergeWavPath are written here and read
                // in OnPostExecute.
                boolean b = PcmToWav.mergePCMFilesToWAVFile(pcmFilePathList, targetPath);
                if (b) {//合并成功
                    mergeSuccess = true;
                    //添加音频到媒体库
                    SaveUtils.afterSavingRingtone(RealtimeMergeActivity.this, title, targetPath);
                    clearFiles();
                } else {//合并失败
                    clearFiles();
                }
            }

            @Override
            public void OnPostExecute() {
                if (mergeSuccess) {
                    String audioText = recognizeResult.getText().toString();

                    Intent intent = new Intent(RealtimeMergeActivity.this, ResultActivity.class);
                    // 传递参数
                    intent.putExtra("audioFilePath", mergeWavPath);
                    intent.putExtra("audioText", audioText);

                    startActivity(intent);
                    // The activity finishes only on success. On failure it stays open with its
                    // transcript, but the PCM files are already gone.
                    finish();
                }
                DialogMaker.dismissProgressDialog();
            }
        };
        task.execute();
    }

    /**
     * Deletes the files before clearing the list. Clearing first would lose the paths to delete.
     */
    public void clearFiles() {
        AudioFileUtil.clearFiles(pcmFilePathList);
        pcmFilePathList.clear();
    }

    /**
     * Splits a 16-bit sample into two bytes, low byte first (little-endian). For example, 0x1234
     * becomes {0x34, 0x12} and -1 becomes {0xFF, 0xFF}. The sign-extending shift does not matter
     * because each step keeps only the low 8 bits.
     */
    public byte[] getBytes(short data) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (data & 0x00FF);
            data >>= 8;
        }
        return bytes;
    }

    public void doRequestPermission() {
        if (Build.VERSION.SDK_INT >= 23) {

            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.RECORD_AUDIO)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo(
                            "权限使用说明",
                            "1.实时语音转文字,使用录音权限;\n2.拒绝或关闭权限,功能将无法正常使用"
                    ))
                    .mResult(new EasyPermissionResult() {

                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permissions) {
                            super.onPermissionsDismiss(requestCode, permissions);
                        }

                    })
                    .requestPermission();
        } else {
            doPassPermission();
        }
    }

    private DBCountHelper dbCountHelper;

    /**
     * When ads are enabled, counts realtime sessions per phone number. The counter is raised
     * before the check, so a refused attempt is counted too. The first two sessions go ahead. From
     * the third on, vipState must be "1": a stored "2" becomes "3", which is over 2, so the VIP
     * dialog appears.
     */
    public void doPassPermission() {
        String userPhone = sps.getPreferenceValue("userPhone", "");
        if (ZZApplication.isShowAd) {
            if (!dbCountHelper.isExists(userPhone)) {
                dbCountHelper.insert(userPhone);
            }
            String fileNumber = dbCountHelper.getAsrRealtimeCountCount(userPhone);
            // Integer.parseInt throws if the stored count is not numeric. Nothing here catches it.
            fileNumber = String.valueOf(Integer.parseInt(fileNumber) + 1);
            dbCountHelper.updateAsrRealtimeCountCount(userPhone, fileNumber);

            int fileNumberInt = Integer.parseInt(fileNumber);
            if (fileNumberInt > 2) {
                if ("1".equals(sps.getPreferenceValue("vipState", "").trim())) {
                    DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_loading), false);
                    // Starts the chain: request 98 fetches temporary credentials. Its success
                    // initialises the SDK and issues request 99, and only a 200 from request 99
                    // starts recording.
                    request(98);
                } else {
                    showNormalDialog2("开通VIP会员，解锁功能");
                }
            } else {
                DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_loading), false);
                request(98);
            }
        } else {
            DialogMaker.showProgressDialog(this, getResources().getString(R.string.text_loading), false);
            request(98);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void showNormalDialog2(String title) {
        final AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(title);
        normalDialog.setCancelable(false);
        normalDialog.setPositiveButton("去开通",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(RealtimeMergeActivity.this, VipPayActivity.class);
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
        // 显示
        normalDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while recording asks before leaving instead of finishing straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//点击的是返回键
            if (isRecording) {
                showRecordingRemainWhenQuit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    public void showRecordingRemainWhenQuit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.warm_prompt));
        dialog.setMessage(getResources().getString(R.string.recording_not_save));
        dialog.setNegativeButton(getResources().getString(R.string.be_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.save_and_quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stops capture and then submits after a fixed one-second delay. The delay leaves
                // time for onStopRecording to write buffered chunks before the merge starts.
                // Nothing waits for that write explicitly.
                DialogMaker.showProgressDialog(RealtimeMergeActivity.this, getString(R.string.loading), false);
                doStartOrStopRecordAndRecognize();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        request(100);
                    }
                }, 1000);

            }
        });
        dialog.show();
    }
}
