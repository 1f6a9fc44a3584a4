/*
 * Runs a live speech-to-text screen. On creation it asks the base activity to fetch temporary
 * cloud credentials (request type 98), decodes them in onSuccess and builds the recognition client
 * once. The start/stop image toggles between launching recognition on a worker thread with a
 * microphone data source and stopping it, while escapeTime lets the chronometer resume across
 * sessions. Result callbacks store each text in resMap by sequence number, rebuild the whole
 * transcript and push it to the screen; every view change from the SDK callbacks is posted to the
 * main looper. The state listener can also stream raw PCM to a file on a single-thread executor
 * and turn it into WAV after recording stops.
 */
package com.zalvitro.main.activity.realtime;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.config.ClientConfiguration;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.log.LoggerListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.view.Chronometer;
import com.zalvitro.main.ZZApplication;
import com.zalvitro.main.activity.BaseActivity;
import com.zalvitro.main.util.AES;
import com.zalvitro.main.util.StatusBarCompat;
import com.zalvitro.main.util.log.Logger;
import com.zalvitro.main.util.network.http.HttpException;
import com.zalvitro.main.widgets.DialogMaker;
import com.zalvitro.main.widgets.WaveView;

import java.io.DataOutputStream;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RealtimeActivity extends BaseActivity {

    private ImageView iv_start_stop;
    private WaveView wave_view;
    private Chronometer chronometer_record_time;
    private Button start;
    private Button cancel;
    private LinearLayout ll_select_dst;
    private TextView tv_dst;
    private Button btn_right_save;
    private TextView recognizeState;
    private TextView volume;
    private TextView recognizeResult;
    private Switch mIsCompressSW;
    /**
     * Chronometer offset kept between sessions: set to base minus now when stopping, and added to
     * now when starting again, so the display resumes rather than restarting from zero.
     */
    public long escapeTime = 0;
    /**
     * Set only by the state listener's onStartRecord/onStopRecord and read by both click
     * listeners, so the start/stop choice follows what the SDK reports, not the last click.
     */
    private boolean isRecording;
    /**
     * Read only when a new AudioRecognizeConfiguration is built at start, so toggling the switch
     * mid-session affects the next recognition only.
     */
    private boolean isCompress = true;
    public static final String apppId = "0000000000";
    public static final int projectId = 0;
    /**
     * Stays null until valid credentials arrive in onSuccess; every use below checks for null
     * first.
     */
    AAIClient aaiClient;
    private Handler handler;

    private String TAG = RealtimeActivity.class.getName();
    /**
     * Request code sent with the single batched permission request covering storage, microphone
     * and network.
     */
    final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * Gates PCM file saving in the state listener and is passed to the data source constructor;
     * the executor and stream exist only when this is true at onStartRecord.
     */
    boolean isSaveAudioRecordFiles = false;
    /**
     * Insertion-ordered, so the transcript keeps the order in which sequence numbers first
     * appeared; a second put for the same key replaces its text in place without moving it.
     */
    LinkedHashMap<String, String> resMap = new LinkedHashMap<>();

    /**
     * 权限检查
     */
    private void checkPermissions() {
        // Only permissions not yet granted are collected, and the request is skipped when the list
        // is empty, so no dialog appears once all three are granted.
        List<String> permissions = new LinkedList<>();
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissions, Manifest.permission.RECORD_AUDIO);
        addPermission(permissions, Manifest.permission.INTERNET);

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        }
    }

    private void addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            permissionsList.add(permission);
        }
    }

    /**
     * Joins the values in map iteration order, each followed by CRLF: {"0":"hi","1":"there"} gives
     * "hi\r\nthere\r\n"; an empty map gives an empty string.
     */
    private String buildMessage(Map<String, String> resMap) {
        StringBuffer out = new StringBuffer();

        for (Map.Entry<String, String> entry : resMap.entrySet()) {
            String value = entry.getValue();
            out.append(value + "\r\n");
        }

        return out.toString();
    }

    // 识别结果回调
    final AudioRecognizeResultListener audioRecognizeResultlistener = new AudioRecognizeResultListener() {

        // Interim text for sequence i overwrites any earlier text stored under the same key, then
        // the whole transcript is rebuilt and shown.
        @Override
        public void onSliceSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
            AAILogger.info(TAG, "分片on slice success..");
            AAILogger.info(TAG, "分片" + "slice seq =" + i + "voiceid =" + audioRecognizeResult.getVoiceId()
                    + "result = " + audioRecognizeResult.getText()
                    + "startTime =" + audioRecognizeResult.getStartTime()
                    + "endTime = " + audioRecognizeResult.getEndTime()
            );
            AAILogger.info(TAG, "分片" + "on slice success..   ResultJson =" + audioRecognizeResult.getResultJson());
            String result = audioRecognizeResult.getText();
            // Keys are the sequence number as a string; because onSegmentSuccess writes the same
            // keys, a later callback for a sequence replaces its earlier text.
            resMap.put(String.valueOf(i), result);
            String msg1 = buildMessage(resMap);
            AAILogger.info(TAG, "分片" + "slice msg=" + msg1);
            ShowMsg(msg1);
        }

        // Same storage path as onSliceSuccess: writes under the segment's sequence number,
        // rebuilds every line from resMap and redisplays the full text.
        @Override
        public void onSegmentSuccess(AudioRecognizeRequest audioRecognizeRequest, AudioRecognizeResult audioRecognizeResult, int i) {
            AAILogger.info(TAG, "语音流on segment success");
            AAILogger.info(TAG, "语音流" + "segment seq =" + i + "voiceid =" + audioRecognizeResult.getVoiceId()
                    + "result = " + audioRecognizeResult.getText()
                    + "startTime =" + audioRecognizeResult.getStartTime()
                    + "endTime = " + audioRecognizeResult.getEndTime()
            );
            AAILogger.info(TAG, "语音流" + "segment success..   ResultJson =" + audioRecognizeResult.getResultJson());
            String result = audioRecognizeResult.getText();
            resMap.put(String.valueOf(i), result);
            String msg1 = buildMessage(resMap);
            AAILogger.info(TAG, "语音流" + "segment msg=" + msg1);
            ShowMsg(msg1);
        }

        @Override
        public void onSuccess(AudioRecognizeRequest audioRecognizeRequest, String s) {
            // The start/stop image was disabled in the click handler; it is re-enabled here once
            // the request finishes.
            handler.post(() -> iv_start_stop.setEnabled(true));
            AAILogger.info(TAG, "识别结束, onSuccess..");
            AAILogger.info(TAG, "识别结束, result = " + s);
        }

        @Override
        public void onFailure(AudioRecognizeRequest audioRecognizeRequest, final ClientException clientException, final ServerException serverException, String s) {
            // Any of the three failure arguments may be null; only the ones present are logged.
            if (s != null) {
                AAILogger.info(TAG, "onFailure response.. :" + s);
            }
            if (clientException != null) {
                AAILogger.info(TAG, "onFailure..:" + clientException);
            }
            if (serverException != null) {
                AAILogger.info(TAG, "onFailure..:" + serverException);
            }

            // Re-enables the start/stop image whatever the failure kind, so the user can try
            // again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iv_start_stop.setEnabled(true);
                }
            });

        }
    };

    // 录音状态回调
    final AudioRecognizeStateListener audioRecognizeStateListener = new AudioRecognizeStateListener() {
        // State shared by this listener's callbacks for one recording: the file name is the start
        // time in milliseconds, and the stream is opened at start, fed per buffer and closed at
        // stop.
        String fileName = null;
        String filePath = null;
        DataOutputStream dataOutputStream;
        ExecutorService mExecutorService;

        @Override
        public void onStartRecord(AudioRecognizeRequest audioRecognizeRequest) {
            // Clears the stored results and the displayed text at the start of each recording.
            resMap.clear();
            ShowMsg("");
            // The flag is raised here, when the SDK confirms recording, rather than in the click
            // handler.
            isRecording = true;
            AAILogger.info(TAG, "onStartRecord..");
            handler.post(() -> {
                recognizeState.setText(getString(R.string.start_record));
                iv_start_stop.setEnabled(true);
                iv_start_stop.setImageResource(R.drawable.ic_stop_play);
            });
            if (isSaveAudioRecordFiles) {
                // The executor is created lazily once and reused; being single-threaded, it runs
                // PCM writes in submission order.
                if (mExecutorService == null) {
                    mExecutorService = Executors.newSingleThreadExecutor();
                }
                filePath = Environment.getExternalStorageDirectory().toString() + "/tencent_audio_sdk_cache";
                fileName = System.currentTimeMillis() + ".pcm";
                dataOutputStream = WavCache.creatPmcFileByPath(filePath, fileName);
            }
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest audioRecognizeRequest) {
            AAILogger.info(TAG, "onStopRecord..");
            isRecording = false;
            handler.post(() -> {
                recognizeState.setText(getString(R.string.end_record));
                iv_start_stop.setImageResource(R.drawable.ic_start_play);
            });
            if (isSaveAudioRecordFiles) {
                // Queued behind every savePcmData task already submitted, so the stream is closed
                // and converted to WAV only after all buffered audio is written.
                mExecutorService.execute(() -> {
                    WavCache.closeDataOutputStream(dataOutputStream);
                    WavCache.makePCMFileToWAVFile(filePath, fileName);
                });
            }
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest audioRecognizeRequest, final int i) {
            AAILogger.info(TAG, "onVoiceVolume..");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The volume level from the SDK is shown appended to a localized label.
                    volume.setText(getString(R.string.volume) + i);
                }
            });
        }

        @Override
        public void onNextAudioData(final short[] shorts, int readBufferLength) {
            // The shorts array reference is captured by the task and written later on the executor
            // thread, not during this callback.
            if (isSaveAudioRecordFiles) {
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        WavCache.savePcmData(dataOutputStream, shorts, readBufferLength);
                    }
                });
            }
        }

        @Override
        public void onSilentDetectTimeOut() {
            Log.d(TAG, "onSilentDetectTimeOut: ");

        }

    };

    View.OnClickListener onStartStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disables the image at once so a second tap cannot start or stop twice; success,
            // failure, start and missing-client paths re-enable it.
            AAILogger.info(TAG, "the start button has clic ked..");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    iv_start_stop.setEnabled(false);
                }
            });

            if (isRecording) {  //停止录音
                // Base is earlier than now, so this is negative: base 1000 ms and stop at 6000 ms
                // give escapeTime = -5000.
                escapeTime = chronometer_record_time.getBase() - SystemClock.elapsedRealtime();
                chronometer_record_time.stop();
                AAILogger.info(TAG, "stop button is clicked..");
                // Stopping runs on a new thread so the SDK call does not block the UI thread.
                new Thread(() -> {
                    if (aaiClient != null) {
                        // 停止音频识别
                        aaiClient.stopAudioRecognize();
                    }
                }).start();
            } else { //开始录音

                // With escapeTime = -5000 the base is set 5 s in the past, so the chronometer
                // resumes at 0:05.
                chronometer_record_time.setBase(SystemClock.elapsedRealtime() + escapeTime);
                chronometer_record_time.start();

                AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
                final DemoAudioRecordDataSource source = new DemoAudioRecordDataSource(isSaveAudioRecordFiles);
                source.setOnAudioStatusUpdateListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
                    @Override
                    public void onRecordData(int timeMillis, short[] data, int length) {

                    }

                    @Override
                    public void onRecordData(short[] data, int length) {
                        // Samples every 60th value for the waveform: a 1280-sample buffer adds
                        // indexes 0, 60, …, 1260, that is 22 points.
                        for (int index = 0; index < length; index+=60) {
                            wave_view.addData(data[index]);
                        }
                    }

                    @Override
                    public void onStartRecording() {
                    }

                    @Override
                    public void onStopRecording() {
                    }
                });
                // The request is built fresh for each start with a new data source, so every
                // session gets its own microphone reader.
                final AudioRecognizeRequest audioRequest = builder
                    .pcmAudioDataSource(source)// 传入pcm数据源
                    .setEngineModelType("16k_zh_dialect") // 引擎模型类型
                    .setFilterDirty(0)  // 0 ：默认状态 不过滤脏词 1：过滤脏词
                    .setFilterModal(0) // 0 ：默认状态 不过滤语气词  1：部分过滤  2：严格过滤
                    .setFilterPunc(0) // 0 ：默认状态 不过滤标点符号 1：过滤句末标点 2：过滤所有标点
                    .setConvert_num_mode(1) //1：默认状态 根据场景智能转换为阿拉伯数字；0：全部转为中文数字。
                    .setNeedvad(1) //0：关闭语音激活检测
                    .setWordInfo(1) // 是否显示词级别时间戳。0：不显示；1：显示，不包含标点时间戳，2：显示，包含标点时间戳。
                    .build();

                //通道设置压缩
                AudioRecognizeConfiguration audioRecognizeConfiguration = new AudioRecognizeConfiguration.Builder()
                    .setSilentDetectTimeOut(false)   //是否开启超时控制
                    .setSilentDetectTimeOutAutoStop(true)  //是否超时自动停止录音机
                    .audioFlowSilenceTimeOut(5000)  //录音检测静音时间，单位：ms
                    .minVolumeCallbackTime(80)      //音量回调时间
                    .isCompress(isCompress)         //是否压缩
                    .build();

                // startAudioRecognize runs on its own thread, off the UI thread. It needs aaiClient,
                // and that client exists only once the credential request has succeeded.
                new Thread(() -> {
                    // Without a client (credentials not yet received or failed), the chronometer
                    // started above is stopped and the image re-enabled, and nothing is sent to
                    // the SDK.
                    if (aaiClient == null) {
                        handler.post(() -> {
                            chronometer_record_time.stop();
                            iv_start_stop.setEnabled(true);
                        });
                        return;
                    }
                    // 启动音频识别
                    aaiClient.startAudioRecognize(audioRequest, audioRecognizeResultlistener, audioRecognizeStateListener, audioRecognizeConfiguration);
                }).start();
            }

        }
    };

    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AAILogger.info(TAG, "cancel button is clicked..");
            // The chronometer is paused and its offset saved only when a session is active; cancel
            // is still sent to the SDK in either case.
            if (isRecording) {
                escapeTime = chronometer_record_time.getBase() - SystemClock.elapsedRealtime();
                chronometer_record_time.stop();
            }
            new Thread(() -> {
                final boolean result;
                // result is false either when no client exists or when the SDK refuses to cancel;
                // both show the cant_cancel message.
                if (aaiClient != null) {
                    result = aaiClient.cancelAudioRecognize();
                    handler.post(() -> {
                        iv_start_stop.setEnabled(true);
                    });
                } else {
                    result = false;
                }
                if (!result) {
                    handler.post(() -> recognizeState.setText(getString(R.string.cant_cancel)));
                }
            }).start();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_realtime);

        // 把当前的Activity添加到ActivityStack中
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        //设置状态栏黑色字体
        StatusBarCompat.changeToLightStatusBar(this);

        wave_view = (WaveView) findViewById(R.id.wave_view);
        iv_start_stop = (ImageView) findViewById(R.id.iv_start_stop);
        chronometer_record_time = (Chronometer) findViewById(R.id.chronometer_record_time);

        start = (Button) findViewById(R.id.start);
        cancel = (Button) findViewById(R.id.cancel);

        recognizeState = (TextView) findViewById(R.id.recognize_state);
        volume = (TextView) findViewById(R.id.volume);

        mIsCompressSW = findViewById(R.id.switch1);
        recognizeResult = (TextView) findViewById(R.id.recognize_result);
        // Bound to the main looper so worker threads and SDK callbacks can post view updates.
        handler = new Handler(getMainLooper());
        // 设置log输出外部监听
        AAILogger.setLoggerListener(new LoggerListener() {
            @Override
            public void onLogInfo(String s) {
            }
        });

        checkPermissions();

        iv_start_stop.setOnClickListener(onStartStopClickListener);
        cancel.setOnClickListener(onCancelClickListener);
        // The lambda parameter shadows the field, hence this.isCompress; the toast tells the user
        // the change waits for the next session.
        mIsCompressSW.setOnCheckedChangeListener((compoundButton, isCompress) -> {
            this.isCompress = isCompress;
            Toast.makeText(RealtimeActivity.this, "音频压缩修改将在下次识别生效:" + isCompress, Toast.LENGTH_LONG).show();
        });
        // Non-cancelable progress dialog stays up until onSuccess or onFailure for request 98
        // dismisses it.
        DialogMaker.showProgressDialog(
            this,
            getResources().getString(R.string.text_loading), false
        );
        // Starts the credential fetch; 98 is the request type matched in doInBackground and
        // onSuccess.
        request(98);
    }

    @Override
    protected void onDestroy() {
        // Releases the client only if credentials ever produced one.
        if (aaiClient != null) {
            aaiClient.release();
        }
        super.onDestroy();
    }

    /**
     * 显示语音识别的结果
     */
    private void ShowMsg(final String msg) {
        // The extra thread only hands off to runOnUiThread, so callers on any thread can use this;
        // the scroll method is reapplied on every update.
        Log.i(TAG, msg);
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    recognizeResult.setText(msg); //显示到屏幕上
                    recognizeResult.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动条
                });
            }
        }.start();
    }

    @Override
    public Object doInBackground(int requestType, String byUserType) throws HttpException {
        // Type 98 fetches the temporary credentials through the base activity's action object; any
        // other type yields null.
        switch (requestType) {
            case 98:
                return action.getTencentFederationToken();
            default:
                return null;
        }
    }

    @Override
    public void onSuccess(int requestType, Object result) {
        // A null result returns before the switch is reached.
        if (result == null) {
            return;
        }
        switch (requestType) {
            case 98:
                DialogMaker.dismissProgressDialog();
                try {
                    String json = (String)result;
                    JSONObject o = new JSONObject(json);
                    // Expects a JSON body with an int code; 200 means data holds an encrypted
                    // credentials payload, any other code shows the server's message as a toast.
                    if (o.getInt("code") == 200) {
                        String data = o.getString("data");
                        Logger.e("xxx", "data received");
                        try {
                            // If decryption throws, data keeps the raw string and parsing
                            // continues with it, so the JSON parse below then decides what
                            // happens.
                            data = AES.decryptFromBase64(data, "YOUR_AES_KEY_16B");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject object = new JSONObject(data);
                        // Without a Credentials object no client is built, and later start taps
                        // take the missing-client path.
                        if (object.has("Credentials")) {
                            JSONObject credentials = object.getJSONObject("Credentials");
                            String token = credentials.getString("Token");
                            String tmpSecretId = credentials.getString("TmpSecretId");
                            String tmpSecretKey = credentials.getString("TmpSecretKey");
                            initRealtimeTecentSDK(token, tmpSecretId, tmpSecretKey);
                        }
                    } else {
                        String message = o.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onFailure(int requestType, int error, Object result) {
        // Only closes the progress dialog; aaiClient stays null.
        DialogMaker.dismissProgressDialog();
    }

    public void initRealtimeTecentSDK(String token, String tmpSecretId, String tmpSecretKey) {
        // These log lines print fixed text, not the credential values.
        Log.e("xxx", "token==>***");
        Log.e("xxx", "tmpSecretId==>***");
        Log.e("xxx", "tmpSecretKey==>***");
        // Timeouts in milliseconds are set on the static configuration before the client is
        // constructed.
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000); //设置超时时间
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000); //设置超时时间
        //设置creadential,项目ID
        if (aaiClient == null) {
            // apppId is parsed to an int on each construction, and the temporary secret pair and
            // token are passed straight to the client.
            aaiClient = new AAIClient(this, Integer.parseInt(apppId), projectId, tmpSecretId, tmpSecretKey, token);
        }
    }
}
