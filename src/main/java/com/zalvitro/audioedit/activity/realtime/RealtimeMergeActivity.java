/*
 * Runs a real-time speech-to-text screen. After login, permission and quota checks, it fetches
 * temporary credentials, builds a recognition client and streams microphone audio to it, showing
 * the growing transcript as results arrive. Each start/stop cycle queues PCM in memory and writes
 * it to its own file when recording stops, adding the path to pcmFilePaths. Saving submits the
 * accumulated duration, then merges those PCM files into one WAV and hands its path and the
 * transcript to ResultTextActivity. Network calls go through the base class's request,
 * doInBackground and onSuccess cycle, keyed by request codes, while SDK callbacks reach the UI via
 * runOnUiThread or mainHandler.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tencent.aai.AAIClient;
import com.tencent.aai.audio.utils.PcmToWav;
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
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CallbackAsyncTask;
import com.zalvitro.audioedit.util.PreventDoubleClickUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.Chronometer;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.WaveView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RealtimeMergeActivity extends BaseActivity
        implements View.OnClickListener {

    public RelativeLayout leftBackLayout;
    public ImageView backButton;
    public Button saveButton;
    public ImageView startStopButton;
    public Button cancelButton;

    public Chronometer recordTimer;
    /**
     * Holds the chronometer base minus the clock at the last stop, which is minus the milliseconds
     * recorded so far. For example, stopping 12 s after the base leaves -12000; restarting adds
     * this back, and saving submits its absolute value.
     */
    public long timerOffset = 0L;
    public long pauseStartTime;
    public LinearLayout waveLayout;
    public WaveView waveView;
    public AAIClient recognizeClient;
    public EditText resultEdit;
    public ScrollView resultScrollView;

    public Switch compressSwitch;
    public TextView recognizeStateText;
    public TextView volumeText;
    public Handler mainHandler;
    /**
     * Recognized text keyed by voice id, "_" and sequence number. Insertion order fixes display
     * order, and a repeated key replaces its text in place, so updated results overwrite rather
     * than append. No method here clears it, so it spans every cycle on this screen.
     */
    public LinkedHashMap<String, String> sliceResults = new LinkedHashMap<String, String>();
    /**
     * Set true by onStartRecord and false by onStopRecord; the start/stop button, back handling,
     * language selection and save all branch on it.
     */
    public boolean isRecording = false;
    /**
     * Read only when a request is built in startRecording, so toggling it mid-recording affects
     * the next start.
     */
    public boolean compressAudio = false;
    public SharedPreferencesSettings prefSettings;
    public DBCountHelper countHelper;
    public FileOutputStream pcmOutputStream;
    /**
     * Directory and name of the current cycle's PCM file. onRecordStarted sets them and
     * onRecordStopped writes to them; the state listener has its own same-named fields that leave
     * these alone.
     */
    public String saveDir = "";
    public String pcmFileName = "";
    /**
     * PCM chunks queued from the audio callback; additions and removals synchronize on the list
     * itself, and onRecordStopped drains it into the current file.
     */
    public ArrayList<byte[]> pendingAudioBuffers = new ArrayList<byte[]>();

    /**
     * Static accessors let ResultScrollSizer, which holds only an activity reference, reach the
     * result views.
     */
    public static EditText getResultEdit(RealtimeMergeActivity activity) {
        return activity.resultEdit;
    }

    public static ScrollView getResultScrollView(RealtimeMergeActivity activity) {
        return activity.resultScrollView;
    }

    /**
     * Replaces the whole text with the latest full transcript and re-applies scrolling; it touches
     * views, so it goes through postResultText from callbacks.
     */
    private void setResultText(String transcription) {
        resultEdit.setText(transcription);
        resultEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Result callbacks may arrive off the UI thread, so this hops to it before setting the text.
     */
    public final void postResultText(final String resultStr) {
        runOnUiThread(() -> setResultText(resultStr));
    }

    /**
     * Null-safe stop; startRecording calls it on a separate thread so the SDK call stays off the
     * UI thread.
     */
    private void stopRecognition() {
        if (recognizeClient != null) {
            recognizeClient.stopAudioRecognize();
        }
    }

    private void startRecognition(final AudioRecognizeRequest request, final AudioRecognizeConfiguration configuration) {
        // Assumes initRecognizeClient has already built recognizeClient; passing this activity's
        // listeners makes the SDK callbacks drive the UI and the transcript.
        recognizeClient.startAudioRecognize(request, resultListener, stateListener, configuration);
    }

    private void enableStartStopButton() {
        startStopButton.setEnabled(true);
    }

    private void showCantCancelState() {
        recognizeStateText.setText(com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this.getString(R.string.cant_cancel));
    }

    /**
     * Runs on a worker thread from the cancel button, so UI work goes through mainHandler. The
     * button is re-enabled whenever a client exists; the cannot-cancel message appears when there
     * is no client or the SDK reports the cancel as not done.
     */
    private void cancelRecognition() {
        boolean canceled = false;
        if (recognizeClient != null) {
            canceled = recognizeClient.cancelAudioRecognize();
            mainHandler.post(() -> enableStartStopButton());
        }

        if (!canceled) {
            mainHandler.post(() -> showCantCancelState());
        }
    }

    /**
     * Only stores the flag and warns by toast that it takes effect next time, because the
     * configuration is built once per start.
     */
    private void onCompressToggled(CompoundButton buttonView, boolean isChecked) {
        compressAudio = isChecked;
        Toast.makeText(com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this,
                "音频压缩修改将在下次识别生效:" + isChecked,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Joins the values in map order, each followed by CRLF, and drops the keys. For example,
     * {a_0=Hi, a_1=there} yields "Hi\r\nthere\r\n", and an empty map gives "".
     */
    public final String formatResultMap(Map<String, String> resultMap) {
        StringBuffer sb = new StringBuffer();
        Iterator iterator = resultMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append(entry.getValue() + "\r\n");
        }
        return sb.toString();
    }

    /**
     * Ordered PCM paths, one per cycle from the data source plus one per cycle from the state
     * listener when saveAudioFile is true. mergeAndShowResult concatenates them in this order, and
     * clearPcmFiles deletes and empties the list.
     */
    public ArrayList<String> pcmFilePaths = new ArrayList<String>();
    /**
     * Starts false; it gates the state listener's WavCache copy and is passed to each data source.
     */
    public boolean saveAudioFile = false;
    public long recordStartTime;

    /**
     * SDK state callbacks toggle isRecording and the button image. When saveAudioFile is true,
     * they also stream the same audio to a second PCM file through a single-thread executor.
     */
    public final AudioRecognizeStateListener stateListener = new AudioRecognizeStateListener() {

        // These shadow the activity's saveDir and pcmFileName, so this copy never changes the
        // paths that onRecordStarted sets.
        private String pcmFileName = null;
        private String saveDir = null;
        private DataOutputStream wavWriter;
        // One thread runs queued sample writes and the close in submission order, so the stream is
        // closed only after earlier writes.
        private ExecutorService writeExecutor;

        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this.isRecording = true;
            AAILogger.info(logTag, "onStartRecord..");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recognizeStateText.setText(com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this.getString(R.string.start_record));
                    startStopButton.setEnabled(true);
                    startStopButton.setImageResource(R.drawable.ic_white_stop);
                }
            });
            // One executor is reused across cycles, while each start opens a new
            // millisecond-timestamped file and records its path for merging.
            if (saveAudioFile) {
                if (writeExecutor == null) {
                    writeExecutor = Executors.newSingleThreadExecutor();
                }
                saveDir = getExternalFilesDir(ZZApplication.pcmFileName).getAbsolutePath();
                pcmFileName = System.currentTimeMillis() + ".pcm";
                pcmFilePaths.add(saveDir + "/" + pcmFileName);
                wavWriter = WavCache.creatPmcFileByPath(saveDir, pcmFileName);
            }
        }

        @Override
        public void onSilentDetectTimeOut() {
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info(logTag, "onStopRecord..");
            com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this.isRecording = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recognizeStateText.setText(com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this.getString(R.string.end_record));
                    startStopButton.setImageResource(R.drawable.circle_voice);
                }
            });
            if (saveAudioFile) {
                // The close is queued rather than run here, so sample writes already queued finish
                // first.
                writeExecutor.execute(() -> WavCache.closeDataOutputStream(wavWriter));
            }
        }

        @Override
        public void onNextAudioData(final short[] audioData, final int readBufferSize) {
            if (saveAudioFile) {
                writeExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        WavCache.savePcmData(wavWriter, audioData, readBufferSize);
                    }
                });
            }
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, final int volume) {
            AAILogger.info(logTag, "onVoiceVolume..");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    volumeText.setText(com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this.getString(R.string.volume) + volume);
                }
            });
        }
    };

    /**
     * Slice and segment results both feed sliceResults, and the full transcript is re-rendered
     * each time. Success and failure only re-enable the button; failure details are only logged.
     */
    public final AudioRecognizeResultListener resultListener = new AudioRecognizeResultListener() {

        @Override
        public void onSuccess(AudioRecognizeRequest request, String result) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startStopButton.setEnabled(true);
                }
            });
            AAILogger.info(logTag, "识别结束, onSuccess..");
            AAILogger.info(logTag, "识别结束, result = " + result);
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, final String response) {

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
                    startStopButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info(logTag, "分片on slice success..");
            AAILogger.info(logTag, "分片slice seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() +
                    "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(logTag, "分片on slice success..   ResultJson =" + result.getResultJson());
            // A later slice or segment with the same voice id and seq replaces this text instead
            // of adding a line.
            sliceResults.put(result.getVoiceId() + "_" + seq, result.getText());
            String msg = formatResultMap(sliceResults);
            AAILogger.info(logTag, "分片slice msg=" + msg);
            postResultText(msg);
        }

        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            AAILogger.info(logTag, "语音流on segment success");
            AAILogger.info(logTag, "语音流segment seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() +
                    "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info(logTag, "语音流segment success..   ResultJson =" + result.getResultJson());
            sliceResults.put(result.getVoiceId() + "_" + seq, result.getText());
            String msg = formatResultMap(sliceResults);
            AAILogger.info(logTag, "语音流segment msg=" + msg);
            postResultText(msg);
        }
    };

    /**
     * Codes for request() dispatch in doInBackground and onSuccess. REQ_CODE_SELECT_CHINESE goes
     * to startActivityForResult, while REQ_CREATE_RECORD goes only to request(), so sharing the
     * value 100 keeps their handlers apart.
     */
    private final int REQ_CODE_SELECT_CHINESE = 100;
    private final int REQ_CODE_TMP_KEY = 98;
    private final int REQ_CODE_TMP_KEY_TIMETAMP = 99;
    private final int REQ_CREATE_RECORD = 100;
    public LinearLayout dstLanguageLayout;
    public TextView dstLanguageText;

    /**
     * Wires views and listeners. The wave view and result field start hidden and appear on the
     * first start, and the save button stays hidden until the result has text.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        prefSettings = new SharedPreferencesSettings(this);
        countHelper = new DBCountHelper(this);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        leftBackLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
        leftBackLayout.setOnClickListener(this);

        waveLayout = (LinearLayout) findViewById(R.id.ll_wave_view);
        waveLayout.setVisibility(View.GONE);
        waveView = (WaveView) findViewById(R.id.wave_view);
        startStopButton = (ImageView) findViewById(R.id.iv_start_stop);
        recordTimer = (Chronometer) findViewById(R.id.chronometer_record_time);
        saveButton = (Button) findViewById(R.id.btn_right_save);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.GONE);
        Button start = (Button) findViewById(R.id.start);
        cancelButton = (Button) findViewById(R.id.cancel);
        recognizeStateText = (TextView) findViewById(R.id.recognize_state);
        volumeText = (TextView) findViewById(R.id.volume);
        compressSwitch = (Switch) findViewById(R.id.switch1);

        resultEdit = (EditText) findViewById(R.id.recognize_result);
        resultEdit.setVisibility(View.GONE);
        resultEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Keeps the cursor at the end, so each full-text replacement leaves the newest
                // text in view.
                resultEdit.setSelection(resultEdit.getText().length(), resultEdit.getText().length());
                resultEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a whitespace-only result keeps save hidden.
                String ss = resultEdit.getText().toString().trim();
                if (TextUtils.isEmpty(ss)) {
                    saveButton.setVisibility(View.GONE);
                } else {
                    saveButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // Main-looper handler that cancelRecognition uses to post UI work from its worker thread.
        mainHandler = new Handler(getMainLooper());
        dstLanguageLayout = (LinearLayout) findViewById(R.id.ll_select_dst);
        dstLanguageText = (TextView) findViewById(R.id.tv_dst);
        // Shows a fixed dialect label when the dialect model is set, otherwise the stored Chinese
        // label; onActivityResult repeats this after language selection.
        if ("16k_zh_dialect".equals(ZZApplication.recognitionModelZh16k)) {
            dstLanguageText.setText("多方言");
        } else {
            dstLanguageText.setText(ZZApplication.chineseLabel);
        }
        dstLanguageLayout.setOnClickListener(this);
        startStopButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        compressSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onCompressToggled(buttonView, isChecked);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the SDK client so it does not outlive the screen.
        if (recognizeClient != null) {
            recognizeClient.release();
        }
        super.onDestroy();
    }

    /**
     * Deletes every listed PCM file and empties the list; the merge calls this whether or not it
     * succeeded.
     */
    public void clearPcmFiles() {
        AudioFileUtil.deleteFiles(pcmFilePaths);
        pcmFilePaths.clear();
    }

    public String wavFilePath = "";
    public boolean wavReady = false;

    public String logTag = com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.class.getName();

    @Override
    public void onClick(View v) {
        // Read on each click; save and start both send the user to login when either value is
        // empty.
        final String tokenid = prefSettings.getString("tokenid", "");
        String mobile = prefSettings.getString("userPhone", "");
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.rl_left_back:
                if (isRecording) {
                    showExitConfirmDialog();
                } else {
                    finish();
                }
                break;
            case R.id.btn_right_save:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(RealtimeMergeActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }
                // Saving needs a stopped recording; the submit's success then triggers the merge.
                if (isRecording) {
                    Toast.makeText(RealtimeMergeActivity.this, getString(R.string.please_stop_record), Toast.LENGTH_SHORT).show();
                } else {
                    DialogMaker.showCancelableProgress(RealtimeMergeActivity.this, getString(R.string.loading), false);
                    request(REQ_CREATE_RECORD);
                }
                break;
            case R.id.ll_select_dst:
                if (isRecording) {
                    Toast.makeText(RealtimeMergeActivity.this, getString(R.string.please_stop_record), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent8 = new Intent(RealtimeMergeActivity.this, SelectLangModelActivity.class);
                    startActivityForResult(intent8, REQ_CODE_SELECT_CHINESE);
                }
                break;
            case R.id.iv_start_stop:
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(mobile)) {
                    Intent intent = new Intent(RealtimeMergeActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                    return;
                }
                resultEdit.setVisibility(View.VISIBLE);
                // While recording, startRecording takes its stop branch. Otherwise a new start
                // must pass the double-click guard, the permission request and the quota check,
                // which end in startRecording once credentials are ready.
                if (isRecording) {
                    startRecording();
                } else {
                    if (PreventDoubleClickUtil.isClickAllowed()) {
                        requestPermissionAndStart();
                    }
                }
                break;
            case R.id.cancel:
                AAILogger.info(logTag, "cancel button is clicked..");
                // Off the UI thread; cancelRecognition posts its own UI updates.
                new Thread(() -> cancelRecognition()).start();
                break;
            default:
                break;
        }
    }

    /**
     * On Android 6.0 and later, this asks for RECORD_AUDIO at runtime with code 1001 and continues
     * only on grant, so a denial ends the flow. Older versions grant at install, so it goes
     * straight to the quota check.
     */
    public void requestPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission easyPermission = EasyPermission.build();
            easyPermission.setContext(this);
            easyPermission.mRequestCode(1001);
            easyPermission.mPerms(Manifest.permission.RECORD_AUDIO);
            easyPermission.setAutoOpenAppDetails(true);
            easyPermission.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.实时语音转文字,使用录音权限;\n2.拒绝或关闭权限,功能将无法正常使用"));
            easyPermission.mResult(new EasyPermissionResult() {
                @Override
                public void onPermissionsAccess(int requestCode) {
                    super.onPermissionsAccess(requestCode);
                    checkQuotaAndRequest();
                }

                @Override
                public void onPermissionsDismiss(int requestCode, @NonNull List<String> denyList) {
                    super.onPermissionsDismiss(requestCode, denyList);
                }
            });
            easyPermission.requestPermission();
        } else {
            checkQuotaAndRequest();
        }
    }

    /**
     * Counts start attempts per phone number in the local database. Attempts 1 and 2 proceed; from
     * the third on, only vipState "1" proceeds and others see the upsell. For example, a stored
     * "2" becomes 3, which exceeds 2. The count is saved before the check, so refused attempts
     * count too; when ZZApplication.isReady is false, counting is skipped.
     */
    public void checkQuotaAndRequest() {
        String mobile = prefSettings.getString("userPhone", "");

        if (ZZApplication.isReady) {
            if (!countHelper.hasCountRecord(mobile)) {
                countHelper.insertDefaultCounts(mobile);
            }
            // Integer.parseInt throws NumberFormatException if the stored count is not numeric.
            int currentCount = Integer.parseInt(countHelper.getAsrRealtimeCount(mobile));
            int newCount = currentCount + 1;
            countHelper.setAsrRealtimeCount(mobile, String.valueOf(newCount));
            if (newCount > 2) {
                String vipState = prefSettings.getString("vipState", "").trim();
                if ("1".equals(vipState)) {
                    DialogMaker.showCancelableProgress(RealtimeMergeActivity.this, getResources().getString(R.string.text_loading), false);
                    request(REQ_CODE_TMP_KEY);
                } else {
                    showVipUpsellDialog("开通VIP会员，解锁功能");
                }
            } else {
                DialogMaker.showCancelableProgress(RealtimeMergeActivity.this, getResources().getString(R.string.text_loading), false);
                request(REQ_CODE_TMP_KEY);
            }
        } else {
            DialogMaker.showCancelableProgress(RealtimeMergeActivity.this, getResources().getString(R.string.text_loading), false);
            request(REQ_CODE_TMP_KEY);
        }
    }

    /**
     * Toggles by isRecording. Stopping freezes the timer and asks the SDK to stop. Starting
     * resumes the timer, builds a data source that feeds the wave view and queues PCM, and starts
     * recognition on a worker thread. The button disabled here is re-enabled by SDK callbacks.
     */
    public void startRecording() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startStopButton.setEnabled(false);
            }
        });
        if (isRecording) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Captured before stop() so the elapsed time survives the pause.
                    timerOffset = recordTimer.getBase() - SystemClock.elapsedRealtime();
                    recordTimer.stop();
                    // Record the pause start time
                    pauseStartTime = SystemClock.elapsedRealtime();
                }
            });
            new Thread(() -> stopRecognition()).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recordStartTime = SystemClock.elapsedRealtime();
                    waveLayout.setVisibility(View.VISIBLE);
                    // Moving the base back by the saved elapsed time makes the timer continue from
                    // where it stopped; on the first start timerOffset is 0, so it starts from
                    // now.
                    recordTimer.setBase(SystemClock.elapsedRealtime() + timerOffset);
                    recordTimer.start();
                }
            });
            AudioRecognizeRequest.Builder requestBuilder = new AudioRecognizeRequest.Builder();
            // A fresh data source per start, so its callbacks serve this cycle only.
            DemoAudioRecordDataSource audioRecordDataSource = new DemoAudioRecordDataSource(saveAudioFile);
            audioRecordDataSource.setStatusListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
                @Override
                public void onAudioData(int readBufferSize, short[] audioData, final int length) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // feed every 60th sample to the wave view
                            for (int i = 0; i < length; i += 60) {
                                // Every 60th sample of length goes to the wave view; for example,
                                // 1280 samples give 22 points, at indices 0 to 1260.
                                waveView.addData(audioData[i]);
                            }
                        }
                    });
                    // A negative readBufferSize is not buffered. Otherwise each short becomes two
                    // little-endian bytes, so the chunk is readBufferSize * 2 bytes.
                    if (readBufferSize >= 0) {
                        synchronized (pendingAudioBuffers) {
                            // Copied into a new array, so queued chunks no longer depend on
                            // audioData.
                            byte[] bytes = new byte[readBufferSize * 2];
                            for (int i = 0; i < readBufferSize; i++) {
                                byte[] bytes2 = shortToBytes(audioData[i]);
                                bytes[i * 2] = bytes2[0];
                                bytes[i * 2 + 1] = bytes2[1];
                            }
                            pendingAudioBuffers.add(bytes);
                        }
                    }
                }

                @Override
                public void onRecordStarted() {
                    // Fixes this cycle's PCM path before any data is written; onRecordStopped
                    // writes to exactly this name.
                    saveDir = getExternalFilesDir(ZZApplication.pcmFileName).getAbsolutePath();
                    pcmFileName = System.currentTimeMillis() + ".pcm";
                    pcmFilePaths.add(saveDir + "/" + pcmFileName);
                }

                @Override
                public void onRecordStopped() {
                    // Any file already at this path is replaced, and the whole queue is drained
                    // into it, so one cycle's audio lands in one file.
                    File file = new File(saveDir + "/" + pcmFileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    try {
                        pcmOutputStream = new FileOutputStream(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If the file cannot be opened, the queued audio is dropped and its path
                        // removed, so the merge never looks for a file that was not written.
                        synchronized (pendingAudioBuffers) {
                            pendingAudioBuffers.clear();
                        }
                        pcmFilePaths.remove(saveDir + "/" + pcmFileName);
                        return;
                    }
                    // Takes one chunk at a time from the head under the lock and writes it outside
                    // the lock, so the audio callback is not held up by disk I/O; the inner size
                    // check covers a concurrent clear. A write error loses only that chunk.
                    while (pendingAudioBuffers.size() > 0) {
                        byte[] env = null;
                        synchronized (pendingAudioBuffers) {
                            if (pendingAudioBuffers.size() > 0) {
                                env = pendingAudioBuffers.get(0);
                                pendingAudioBuffers.remove(0);
                            }
                        }
                        if (env != null) {
                            try {
                                pcmOutputStream.write(env);
                                pcmOutputStream.flush();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        pcmOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            requestBuilder.pcmAudioDataSource(audioRecordDataSource);
            // Uses the same model field that decides the dialect label.
            requestBuilder.setEngineModelType(ZZApplication.recognitionModelZh16k);
            requestBuilder.setFilterDirty(0);
            requestBuilder.setFilterModal(0);
            requestBuilder.setFilterPunc(0);

            requestBuilder.setConvert_num_mode(1);

            requestBuilder.setNeedvad(1);
            requestBuilder.setWordInfo(1);
            final AudioRecognizeRequest request = requestBuilder.build();

            AudioRecognizeConfiguration.Builder configBuilder = new AudioRecognizeConfiguration.Builder();
            configBuilder.setSilentDetectTimeOut(false);
            configBuilder.setSilentDetectTimeOutAutoStop(true);
            configBuilder.audioFlowSilenceTimeOut(5000);
            // These values go straight to the SDK builder; compressAudio is read here, once per
            // start.
            configBuilder.minVolumeCallbackTime(80);
            // 发包是否压缩
            configBuilder.isCompress(compressAudio);
            final AudioRecognizeConfiguration configuration = configBuilder.build();

            // Started off the UI thread; SDK callbacks then flip isRecording and the button.
            new Thread(() -> startRecognition(request, configuration)).start();
        }
    }

    /**
     * Little-endian split: the low byte comes first, then the high byte after a shift. For
     * example, 0x1234 gives {0x34, 0x12} and -2 gives {0xFE, 0xFF}.
     */
    public byte[] shortToBytes(short s) {
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (s & 0xff);
            s >>= 8;
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while recording opens the exit dialog and consumes the key; otherwise default
        // handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecording) {
                showExitConfirmDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets global SDK timeouts of 3 s to connect and 5 s to write, releases any previous client so
     * one is live, and builds a new one from the temporary id, key and the token passed as detail.
     * A release error is only logged.
     */
    public void initRecognizeClient(String detail, String tmpSecreId,
                                    String tmpSecrectKey) {
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
        try {
            if (recognizeClient != null) {
                recognizeClient.release();
                recognizeClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recognizeClient == null) {
            recognizeClient = new AAIClient(this
                    , Integer.parseInt("0000000000")
                    , 0
                    , tmpSecreId
                    , tmpSecrectKey
                    , detail
            );
        }
    }

    /**
     * Maps each request code to one call on the base class's action, and unknown codes return
     * null. The save call sends the recorded time in milliseconds as text; for example, a
     * timerOffset of -12000 sends "12000".
     */
    @Override
    public Object doInBackground(int requestCode, String id)
            throws HttpException {
        switch (requestCode) {
            case REQ_CODE_TMP_KEY:
                return action.getTencentFederationToken();
            case REQ_CODE_TMP_KEY_TIMETAMP:
                return action.checkBeforeAsrRealtime();
            case REQ_CREATE_RECORD:
                String currentA = String.valueOf(Math.abs(timerOffset));
                return action.asrRealtimeResultSubmit(currentA);
        }
        return null;
    }

    /**
     * Chains the start flow: the credentials response builds the client and triggers the
     * pre-check, whose code 200 starts recording, while the save response triggers the merge.
     * Codes 356, 358 and 359 show the VIP dialog with the server's message, and a null result is
     * ignored.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result != null) {
            switch (requestCode) {
                case REQ_CODE_TMP_KEY:
                    try {
                        String response1 = (String) result;
                        JSONObject jsonObjtoken = new JSONObject(response1);
                        int code = jsonObjtoken.getInt("code");
                        String msg = jsonObjtoken.getString("message");
                        if (code == 200) {
                            String data = jsonObjtoken.getString("data");
                            try {
                                // If decryption throws, data keeps the received string, which is
                                // then parsed as JSON.
                                data = AES.decrypt(data, "YOUR_AES_KEY_16B");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject dataJson = new JSONObject(data);
                            if (dataJson.has("Credentials")) {
                                JSONObject credentialsLedJson = dataJson
                                        .getJSONObject("Credentials");
                                String token = credentialsLedJson.getString("Token");
                                String tmpSecretId = credentialsLedJson.getString("TmpSecretId");
                                String tmpSecretKey = credentialsLedJson.getString("TmpSecretKey");
                                initRecognizeClient(token, tmpSecretId, tmpSecretKey);
                                request(REQ_CODE_TMP_KEY_TIMETAMP);
                            } else {
                                DialogMaker.dismissDialog();
                            }
                        } else if (code == 356 || code == 359 || code == 358) {
                            showVipRequiredDialog(msg);
                            DialogMaker.dismissDialog();
                        } else {
                            DialogMaker.dismissDialog();
                            Toast.makeText(RealtimeMergeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        DialogMaker.dismissDialog();
                        e.printStackTrace();
                    }
                    break;
                case REQ_CODE_TMP_KEY_TIMETAMP:
                    DialogMaker.dismissDialog();
                    try {
                        String response1 = (String) result;
                        JSONObject jsonObj = new JSONObject(response1);
                        int code = jsonObj.getInt("code");
                        String msg = jsonObj.getString("message");
                        if (code == 200) {
                            startRecording();
                            waveLayout.setVisibility(View.VISIBLE);
                        } else if (code == 356 || code == 359 || code == 358) {
                            showVipRequiredDialog(msg);
                        } else {
                            Toast.makeText(RealtimeMergeActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case REQ_CREATE_RECORD:
                    DialogMaker.dismissDialog();
                    // The merge starts regardless of the server's code; the parse below only logs
                    // a malformed response.
                    mergeAndShowResult();
                    try {
                        String response1 = (String) result;
                        JSONObject jsonObj = new JSONObject(response1);
                        jsonObj.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Merges every PCM file in pcmFilePaths, in order, into one WAV named merge plus
     * yyyyMMdd_HHmmss, then deletes the PCM files either way. Only when wavReady is true does it
     * open ResultTextActivity with the WAV path and the current transcript and finish; otherwise
     * it just closes the progress dialog.
     */
    public void mergeAndShowResult() {
        DialogMaker.showCancelableProgress(this, "处理中", false);
        new CallbackAsyncTask() {
            @Override
            public void run() {
                String formattedTime = new SimpleDateFormat("yyyyMMdd_HHmmss")
                        .format(new Date());
                String trimmedName = "merge" + formattedTime;
                String outputPath = AudioFileUtil.buildOutputPath(com.zalvitro.audioedit.activity.realtime.RealtimeMergeActivity.this, trimmedName, ".wav");
                wavFilePath = outputPath;
                boolean resultStr = PcmToWav.mergePCMFilesToWAVFile(pcmFilePaths, outputPath);
                if (resultStr) {
                    wavReady = true;
                    clearPcmFiles();
                } else {
                    clearPcmFiles();
                }
            }

            @Override
            public void OnPostExecute() {
                if (wavReady) {
                    String resultString = resultEdit.getText().toString();
                    Intent intent2 = new Intent(RealtimeMergeActivity.this, ResultTextActivity.class);
                    intent2.putExtra("audioFilePath", wavFilePath);
                    intent2.putExtra("audioText", resultString);
                    startActivity(intent2);
                    finish();
                }
                DialogMaker.dismissDialog();
            }
        }.execute();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        DialogMaker.dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the permission request code, so the helper sees returns from that request; null
        // data returns before super is called.
        if (requestCode == 1001) {
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 100:
                if ("16k_zh_dialect".equals(ZZApplication.recognitionModelZh16k)) {
                    dstLanguageText.setText("多方言");
                } else {
                    dstLanguageText.setText(ZZApplication.chineseLabel);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the permission library can deliver the grant or denial set up in
        // requestPermissionAndStart.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 显示VIP提示对话框
     */
    public final void showVipRequiredDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Not cancelable, so the user must pick a button; the empty cancel handler suffices
        // because dialog buttons dismiss the dialog.
        builder.setCancelable(false);
        // 添加"去开通"按钮
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RealtimeMergeActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // 添加"取消"按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户点击取消，关闭对话框
            }
        });
        builder.show(); // 显示对话框
    }

    /**
     * 显示VIP申请提示对话框
     */
    public final void showVipUpsellDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(message);
        // Shown when the local attempt count passes the free limit for a non-VIP user; this dialog
        // carries a fixed message.
        builder.setCancelable(false);

        // 添加"去开通"按钮
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RealtimeMergeActivity.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        // 添加"取消"按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 用户点击取消，关闭对话框
            }
        });
        builder.show(); // 显示对话框
    }

    /**
     * Offered when leaving mid-recording. Quit discards everything, while save-and-quit stops
     * through startRecording and a second later submits the record, whose success merges the audio
     * and opens the result screen.
     */
    public void showExitConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.warm_prompt));
        builder.setMessage(getResources().getString(R.string.recording_not_save));
        builder.setNegativeButton(getResources().getString(R.string.be_quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        return;
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.save_and_quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DialogMaker.showCancelableProgress(RealtimeMergeActivity.this,
                                RealtimeMergeActivity.this.getString(R.string.loading), false);
                        startRecording();
                        // The 1000 ms delay gives the stop, issued on its own thread, time before
                        // the submit.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                request(REQ_CREATE_RECORD);
                            }
                        }, 1 * 1000);
                    }
                });
        builder.show();
    }
}
