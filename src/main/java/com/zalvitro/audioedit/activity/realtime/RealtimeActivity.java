/*
 * Screen for live speech recognition. On creation it asks for missing permissions, shows a
 * progress dialog and requests code 98, whose JSON reply is decrypted and turned into the
 * AAIClient. The start/stop button branches on recognizing, which RecordStateListener sets and
 * clears. Starting builds a microphone data source, a request and a configuration, then calls
 * startAudioRecognize on a new thread; stopping and cancelling also run off the UI thread. Slice
 * and segment texts are kept in resultMap by sequence number and joined for display, with UI
 * changes from SDK callbacks posted to mainHandler.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.aai.AAIClient;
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
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.log.Logger;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.Chronometer;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.WaveView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 实时语音识别的界面，提供了开始/停止按钮，取消按钮
 */
public class RealtimeActivity extends BaseActivity {
    /**
     * Chronometer base minus the current time at the last stop, which is zero or negative. Adding
     * it to elapsedRealtime on the next start resumes the count. Example: stopping after 12 s
     * stores -12000.
     */
    public long elapsedOffset = 0;
    public ImageView startStopButton;
    public Button cancelButton;
    public Chronometer chronometer;
    public TextView stateText;
    public TextView volumeText;
    public TextView resultText;
    /**
     * True between RecordStateListener's onStartRecord and onStopRecord; the click handlers read
     * it to choose stop or start.
     */
    public boolean recognizing = false;

    /**
     * Main-looper handler used by this class and RecordStateListener to move UI work off SDK and
     * worker threads.
     */
    public Handler mainHandler;
    public Switch compressSwitch;
    /**
     * Read only when a configuration is built on a start click, so a switch change takes effect on
     * the next recognition.
     */
    public boolean compressEnabled = true;
    public String tag = RealtimeActivity.class.getName();
    /**
     * Stays null until credentials arrive in onSuccess; every start, stop and cancel checks for
     * null first.
     */
    public AAIClient aaiClient;
    /**
     * 调试功能:是否保存录音文件
     */
    public boolean saveAudio = false;

    /**
     * 分片结果
     */
    public LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
    /**
     * Slice and segment callbacks both store text under String.valueOf(seq), so newer text for a
     * seq replaces older text. The LinkedHashMap keeps each seq where it was first inserted: seq
     * 0, then 1, then 0 again shows the new text for 0 above 1.
     */
    public final AudioRecognizeResultListener recognizeResultListener = new AudioRecognizeResultListener() {
        @Override
        public void onFailure(final AudioRecognizeRequest request, final ClientException clientException,
                      final ServerException serverException, final String response) {
            if (response != null)
                AAILogger.info(tag, "onFailure response.. :" + response);
            if (clientException != null)
                AAILogger.info(tag, "onFailure..:" + clientException);
            if (serverException != null)
                AAILogger.info(tag, "onFailure..:" + serverException);
            // Any failure only re-enables the button on the main thread; the recognizing flag and
            // chronometer are left as they are.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    startStopButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, final AudioRecognizeResult result, final int seq) {
            AAILogger.info(tag, "分片on slice success..");
            AAILogger.info(tag, "分片slice seq =" + seq + "voiceid =" + result.getVoiceId()
                    + "result = " + result.getText() + "startTime =" + result.getStartTime()
                    + "endTime = " + result.getEndTime());
            AAILogger.info(tag, "分片on slice success..   ResultJson =" + result.getResultJson());
            // Called on an SDK thread. The whole map is rebuilt into text on each partial result,
            // and onStartRecord clears it for the next run.
            resultMap.put(String.valueOf(seq), result.getText());
            final String msg = buildResultText(resultMap);
            AAILogger.info(tag, "分片slice msg=" + msg);
            updateResultText(msg);
        }

        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, final int seq) {
            AAILogger.info(tag, "语音流on segment success");
            AAILogger.info(tag, "语音流segment seq =" + seq + "voiceid =" + result.getVoiceId()
                    + "result = " + result.getText() + "startTime =" + result.getStartTime()
                    + "endTime = " + result.getEndTime());
            AAILogger.info(tag, "语音流segment success..   ResultJson =" + result.getResultJson());
            resultMap.put(String.valueOf(seq), result.getText());
            final String msg = buildResultText(resultMap);
            AAILogger.info(tag, "语音流segment msg=" + msg);
            updateResultText(msg);
        }

        @Override
        public void onSuccess(AudioRecognizeRequest request, final String resultJson) {
            // On completion only the button is re-enabled; the displayed text stays the one built
            // from slices and segments.
            mainHandler.post(() -> enableStartButton());
            AAILogger.info(tag, "识别结束, onSuccess..");
            AAILogger.info(tag, "识别结束, result = " + resultJson);
        }

        private void enableStartButton() {
            startStopButton.setEnabled(true);
        }
    };


    /**
     * Shares this activity's fields with the state listener, which drives recognizing, the state
     * text and the button image.
     */
    public final AudioRecognizeStateListener recognizeStateListener = new RecordStateListener(this);

    public View.OnClickListener startClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AAILogger.info(tag, "the start button has clic ked..");
            // Disabling the button blocks repeated clicks. It is enabled again by onStartRecord, a
            // failure, success, a cancel, or startClient finding no client.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    //防止重复点击
                    startStopButton.setEnabled(false);
                }
            });
            if (recognizing) { //停止识别
                // Saved before stopping, so the next start can resume from the elapsed time shown
                // now.
                elapsedOffset = chronometer.getBase() - SystemClock.elapsedRealtime();
                chronometer.stop();
                AAILogger.info(tag, "stop button is clicked..");
                // Runs on a new thread so the UI thread does not wait. recognizing is cleared
                // later by onStopRecord, not here.
                new Thread(() -> stopAaiClient()).start();
            } else { //开始识别
                // Adding the negative offset puts the base in the past, so a run stopped at 12 s
                // resumes from 12 s.
                chronometer.setBase(SystemClock.elapsedRealtime() + elapsedOffset);
                chronometer.start();
                //构造录音识别的数据源
                AudioRecognizeRequest.Builder builder = new AudioRecognizeRequest.Builder();
                // A fresh data source for each run; its status callbacks are left empty.
                DemoAudioRecordDataSource dataSource = new DemoAudioRecordDataSource(saveAudio);
                dataSource.setStatusListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
                    @Override
                    public void onRecordStopped() {
                    }

                    @Override
                    public void onRecordStarted() {
                    }

                    @Override
                    public void onAudioData(int dataLength, short[] buffer, int readSize) {
                    }
                });
                builder.pcmAudioDataSource(dataSource);
                builder.setEngineModelType("16k_zh_dialect");
                builder.setFilterDirty(0);
                builder.setFilterModal(0);
                builder.setFilterPunc(0);
                builder.setConvert_num_mode(1);
                builder.setNeedvad(1);
                builder.setWordInfo(1);
                // The request carries the data source and the engine and filter settings above; it
                // is built on the UI thread at click time.
                final AudioRecognizeRequest request = builder.build();
                //启动识别
                AudioRecognizeConfiguration.Builder configBuilder = new AudioRecognizeConfiguration.Builder();
                configBuilder.setSilentDetectTimeOut(false);
                configBuilder.setSilentDetectTimeOutAutoStop(true);
                configBuilder.audioFlowSilenceTimeOut(5000);
                configBuilder.minVolumeCallbackTime(80);
                // compressEnabled is read here, which is why a switch change only applies to the
                // next start.
                configBuilder.isCompress(compressEnabled);
                final AudioRecognizeConfiguration configuration = configBuilder.build();
                // The client call runs on a new thread; request and configuration are final and
                // fully built before it starts.
                new Thread(() -> startClient(request, configuration)).start();
            }
        }

        private void stopAaiClient() {
            if (aaiClient != null) {
                aaiClient.stopAudioRecognize();
            }
        }

        private void startClient(AudioRecognizeRequest request, AudioRecognizeConfiguration configuration) {
            // A local copy, so the null check and the call use the same reference. Without
            // credentials the chronometer is stopped and the button re-enabled, and recognition is
            // not started.
            final AAIClient client = aaiClient;
            if (client == null) {
                mainHandler.post(() -> {
                    chronometer.stop();
                    startStopButton.setEnabled(true);
                });
                return;
            }
            client.startAudioRecognize(request, recognizeResultListener, recognizeStateListener, configuration);
        }

    };

    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AAILogger.info(tag, "cancel button is clicked..");
            // The time is saved and the chronometer paused only during an active run; cancelling
            // is attempted on a new thread every time.
            if (recognizing) {
                elapsedOffset = chronometer.getBase() - SystemClock.elapsedRealtime();
                chronometer.stop();
            }
            new Thread(() -> cancelRecognition()).start();
        }

        private void cancelRecognition() {
            boolean cancelResult = false;
            if (aaiClient != null) {
                // When a client exists the button is re-enabled whatever cancelAudioRecognize
                // returns. A false result, or no client at all, also shows the cant_cancel text.
                cancelResult = aaiClient.cancelAudioRecognize();
                mainHandler.post(() -> enableStartStopButton());
            }
            if (!cancelResult) {
                mainHandler.post(() -> showCantCancel());
            }
        }

        private void enableStartStopButton() {
            startStopButton.setEnabled(true);
        }

        private void showCantCancel() {
            stateText.setText(getString(R.string.cant_cancel));
        }
    };
    /**
     * Sets SDK-wide connect (3000) and write (5000) timeouts, then creates aaiClient only once;
     * later calls keep the first client and its credentials.
     */
    public void initClient(String token, String tmpSecretId, String tmpSecretKey) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("token==>" + token);
        buffer.append("tmpSecretId==>" + tmpSecretId);
        buffer.append("tmpSecretKey==>" + tmpSecretKey);
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
        if (aaiClient == null)
            aaiClient = new AAIClient(this, Integer.parseInt("0000000000"), 0,
                    tmpSecretId, tmpSecretKey, token);
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        // Only code 98 does work, returning the result of action's token call; any other code
        // gives null.
        switch (requestCode) {
            case 98:
                return action.getTencentFederationToken();
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);

        // Registers this activity with the application object.
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.main_bg));
        StatusBarCompat.setLightStatusBar(this);

        //初始化UI
        WaveView wave = (WaveView) findViewById(R.id.wave_view);
        startStopButton = (ImageView) findViewById(R.id.iv_start_stop);
        chronometer = (Chronometer) findViewById(R.id.chronometer_record_time);
        Button start = (Button) findViewById(R.id.start);
        cancelButton = (Button) findViewById(R.id.cancel);
        stateText = (TextView) findViewById(R.id.recognize_state);
        volumeText = (TextView) findViewById(R.id.volume);
        compressSwitch = (Switch) findViewById(R.id.switch1);
        resultText = (TextView) findViewById(R.id.recognize_result);
        // Created before any listener is attached, because the callbacks and click handlers post
        // to it.
        mainHandler = new Handler(getMainLooper());

        // The listener receives SDK log text and discards it.
        AAILogger.setLoggerListener(new LoggerListener() {
            @Override
            public void onLogInfo(String text) {
            }
        });
        // Permissions are requested without waiting for the answer; the credential request starts
        // in the same pass.
        requestPermissions();
        startStopButton.setOnClickListener(startClickListener);
        cancelButton.setOnClickListener(cancelClickListener);
        compressSwitch.setOnCheckedChangeListener((compoundButton, b) -> onCompressChanged(compoundButton, b));
        // The dialog is dismissed in onFailure or in the code-98 branch of onSuccess.
        DialogMaker.showCancelableProgress(this, getResources().getString(R.string.text_loading), false);
        request(98);
    }

    private void onCompressChanged(CompoundButton compoundButton, boolean b) {
        compressEnabled = b;
        // Only the flag changes here; a run already in progress keeps the configuration it started
        // with.
        Toast.makeText(RealtimeActivity.this, "音频压缩修改将在下次识别生效:" + compressEnabled, Toast.LENGTH_LONG).show();
    }

    /**
     * Collects only the permissions not yet granted; when none are missing, no system dialog is
     * shown.
     */
    public final void requestPermissions() {
        List<String> permissions = new LinkedList<>();
        addIfNotGranted(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addIfNotGranted(permissions, Manifest.permission.RECORD_AUDIO);
        addIfNotGranted(permissions, Manifest.permission.INTERNET);
        if (permissions.isEmpty()) {
            return;
        }
        final int PERMISSION_REQUEST_CODE = 1;
        ActivityCompat.requestPermissions(this,
                permissions.toArray(new String[permissions.size()]), PERMISSION_REQUEST_CODE);
    }

    public final void addIfNotGranted(List<String> permissions, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
        }
    }

    /**
     * 刷新结果
     */
    public final void updateResultText(final String text) {
        // The extra thread only posts to the UI thread, so it is safe to call from SDK threads.
        // The text view is made scrollable on every update.
        new Thread() {
            @Override
            public void run() {
                runOnUiThread(() -> setResultText(text));
            }

            private void setResultText(String text) {
                resultText.setText(text);
                resultText.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
        }.start();
    }

    /**
     * 拼接分片结果
     */
    public final String buildResultText(Map<String, String> map) {
        // Joins values in the map's iteration order, each followed by CRLF. Example: 0→"a", 1→"b"
        // gives "a\r\nb\r\n"; an empty map gives an empty string.
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        for (Map.Entry<String, String> entry : entrySet) {
            buffer.append(entry.getValue() + "\r\n");
        }
        return buffer.toString();
    }

    @Override
    public void onDestroy() {
        // Releases the client, if one was created, before the activity is torn down.
        if (aaiClient != null) {
            aaiClient.release();
        }
        super.onDestroy();
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object obj) {
        // Only the dialog is dismissed; aaiClient stays null, so a later start click just
        // re-enables the button.
        DialogMaker.dismissDialog();

    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        // A null result returns before the dialog is dismissed, leaving it shown.
        if (null == obj) return;
        switch (requestCode) {
            case 98:
                DialogMaker.dismissDialog();
                try {
                    String response = (String) obj;
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply with code 200 carries an encrypted data string; any other code shows
                    // the reply's message as a toast.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        String data = jsonObject.getString("data");
                        Logger.logMessage("xxx", "data=" + data);
                        try {
                            // If decryption throws, the exception is printed and data keeps the
                            // undecrypted string, which is then parsed as JSON.
                            data = AES.decrypt(data, "YOUR_AES_KEY_16B");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        JSONObject dataObject = new JSONObject(data);
                        // Without a Credentials object no client is created and no message is
                        // shown.
                        if (dataObject.has("Credentials")) {
                            JSONObject info = dataObject.getJSONObject("Credentials");
                            initClient(info.getString("Token"), info.getString("TmpSecretId"), info.getString("TmpSecretKey"));
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures are printed and shown to the user, and aaiClient stays unset.
                    e.printStackTrace();
                    // Covers JSON errors and a non-string result; both are printed and reported in
                    // a toast.
                    Toast.makeText(this, "获取识别凭证失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }
}
