/*
 * Records microphone audio in one or more segments and joins them into one file with FFmpeg.
 * Tapping the round button checks the login token, asks for record permission, may enforce a
 * free-use count, and then starts or stops IdealRecorder. Paths the recorder reports as saved are
 * collected into segmentPaths. Tapping save asks for storage permission; while recording it sets
 * savePending and stops, so that onStopRecording starts the merge, and otherwise it merges at
 * once. The merge runs under a progress dialog fed by FFmpeg statistics and, on success, deletes
 * the segments and opens the result screen, with the recording, processing and savePending flags
 * shared across these callbacks.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.TimeUtils;
import com.zalvitro.audioedit.util.idealrecorder.IdealRecorder;
import com.zalvitro.audioedit.util.idealrecorder.StatusListener;
import com.zalvitro.audioedit.util.local.DBCountHelper;
import com.zalvitro.audioedit.util.log.Logger;
import com.zalvitro.audioedit.widgets.WaveView;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every recorder, permission, dialog and FFmpeg callback below posts to or runs on the main
 * thread, so the flags and segmentPaths are read and written from that one thread.
 */
public class RecorderAct extends BaseActivity {

    private SharedPreferencesSettings preferences;
    private DBCountHelper countHelper;
    public RelativeLayout backLayout;
    public ImageView backIcon;
    private IdealRecorder recorder;
    private IdealRecorder.RecordConfig recordConfig;

    /**
     * Sum of the durations of all segments in the current merge, used as the denominator when
     * FFmpeg statistics are turned into a percentage.
     */
    private long totalDuration = 0;

    private ProgressDialog progressDialog;

    /**
     * True between onStartRecording and the stop, error or pause paths. It decides whether a tap
     * on the round button starts or stops recording.
     */
    private boolean recording = false;
    /**
     * True only while an FFmpeg merge is running; the back-key handler ignores presses unless it
     * is set.
     */
    private boolean processing = false;
    /**
     * Set when save is tapped during recording, so the merge waits for onStopRecording instead of
     * running on a list that may still be growing.
     */
    private boolean savePending = false;

    /**
     * Time in milliseconds of the last back press that showed the confirm toast; a second press
     * within 1000 ms of it cancels the merge.
     */
    private long exitTime;
    /**
     * Milliseconds shown on the duration label. It is never reset, so the displayed time keeps
     * counting across segments.
     */
    private long elapsedTime = 0;

    private TextView durationText;
    private WaveView waveView;

    //定义一系列UI控件变量、录音状态标志等
    private ImageView playButton;
    private TextView saveText;
    /**
     * Main-looper handler that drives the one-second timer. onDestroy sets it to null after
     * removing the timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String fileName;
    // 保存多个录音段的路径
    private List<String> segmentPaths;

    /**
     * Self-reposting tick: it shows the current value first and only then adds 1000, so the first
     * tick after starting shows the value before that segment began, e.g. 0 on the very first
     * recording.
     */
    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            //每隔一秒改变时长显示的内容
            String duration = TimeUtils.formatDuration(elapsedTime);
            durationText.setText(duration);
            elapsedTime += 1000;
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Receives IdealRecorder events and keeps the timer, button icon and recording flag in step
     * with the recorder's real state.
     */
    private StatusListener recordListener = new StatusListener() {
        @Override
        public void onVoiceVolume(int volume) {
        }

        @Override
        public void onStartRecording() {
            // 开始录音
            handler.post(timerTask);
            // The stop icon appears only once the recorder confirms it started, not when the
            // button is tapped.
            playButton.setImageResource(R.drawable.ic_white_stop);
            recording = true;
        }

        @Override
        public void onStopRecording() {
            // 完成录音
            handler.removeCallbacks(timerTask);
            playButton.setImageResource(R.drawable.circle_voice);
            recording = false;
            // Consumes the flag before merging so that a later plain stop does not trigger a
            // second merge.
            if (savePending) {
                savePending = false;
                // 如果点击了“保存录音”,则合并音频段
                mergeSegments();
            }
        }

        // Each successfully written segment file is appended in order, and that order becomes the
        // input order of the concat.
        @Override
        public void onFileSaveSuccess(String filePath) {
            // 添加录制的音频段路径到segmentPaths列表中
            segmentPaths.add(filePath);
        }

        // An error clears recording so the next tap starts a new segment instead of calling stop
        // again.
        @Override
        public void onRecordError(int error, String message) {
            // 处理录音错误
            recording = false;
            handler.removeCallbacks(timerTask);
            playButton.setImageResource(R.drawable.circle_voice);
            showToast("录音出错，请稍后再试");
        }

        // Unlike the error path, this leaves the recording flag unchanged.
        @Override
        public void onFileSaveFailed(String message) {
            // 处理保存录音失败
            handler.removeCallbacks(timerTask);
            playButton.setImageResource(R.drawable.circle_voice);
            showToast("录音文件保存失败");
        }

        // Downsamples for the wave view: with length 320 the indices 0, 60, …, 300 give six
        // points, and each short is narrowed to a byte by the cast.
        @Override
        public void onRecordData(short[] data, int length) {
            for (int i = 0; i < length; i += 60) {
                waveView.addData((byte) data[i]);
            }
        }

    };

    public void initRecorder() {
        recorder = IdealRecorder.getInstance();
        // Microphone input at 16000 Hz, mono, 16-bit PCM.
        recordConfig = new IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }


    /**
     * Builds the screen, creates the save dialog with its dismiss and back-key handlers, and
     * prepares the recorder; recording starts only from onPlayClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recorder);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        preferences = new SharedPreferencesSettings(this);
        countHelper = new DBCountHelper(this);

        backLayout = findViewById(R.id.rl_left_back);
        backIcon = findViewById(R.id.iv_left);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView title = findViewById(R.id.tv_base_title);
        durationText = findViewById(R.id.tv_duration);
        waveView = findViewById(R.id.wave_view);
        FrameLayout rootLayout = findViewById(R.id.fl);
        playButton = findViewById(R.id.iv_play);
        // The save text is shown later by stopRecording once at least one stop has happened.
        saveText = findViewById(R.id.tv_save);

        // 初始化segmentPaths列表
        segmentPaths = new ArrayList<>();

        // 初始化进度框
        progressDialog = createProgressDialog(this, "保存录音中...", true, dialog -> onSaveDialogDismiss(dialog));

        // 设置按键监听器
        progressDialog.setOnKeyListener((dialog, keyCode, event) -> onSaveDialogKey(dialog, keyCode, event));

        //初始化录音机
        initRecorder();

        // 播放按钮点击事件
        playButton.setOnClickListener(view -> onPlayClick(view));
        // 保存录音按钮点击事件
        saveText.setOnClickListener(view -> onSaveClick(view));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to the EasyPermission helper so the result callbacks set up
        // in onPlayClick and onSaveClick are invoked.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * True only for GONE; an INVISIBLE view counts as neither gone nor visible here.
     */
    public static boolean isGone(View view) {
        return view.getVisibility() == View.GONE;
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The dialog is not cancelable, so back does not close it by default; the key listener set in
     * onCreate handles back instead.
     */
    public static ProgressDialog createProgressDialog(Context context, String msg,
                                                        boolean showProgress,
                                                        DialogInterface.OnDismissListener dismissListener) {
        ProgressDialog mDialog = new ProgressDialog(context);
        mDialog.setMessage(msg);
        mDialog.setCancelable(false);
        mDialog.setOnDismissListener(dismissListener);
        // Failures while adjusting the window are swallowed, so the dialog is still returned with
        // its default dim and flags.
        try {
            Window win = mDialog.getWindow();
            if (win != null) {
                win.setDimAmount(0.15f);
                win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception e) {
        }
        // The horizontal style gives a determinate bar that the statistics callback advances with
        // setProgress.
        if (showProgress) {
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        return mDialog;
    }

    /**
     * These setters skip the call when the view is already in the target state.
     */
    public static void gone(View view) {
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void hide(View view) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void show(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Anything not VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
     */
    public static void toggleVisibility(View view) {
        view.setVisibility(isVisible(view) ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on every dismissal, whether success, failure or cancel, so processing never stays true
     * after the dialog closes.
     */
    private void onSaveDialogDismiss(DialogInterface dialog) {
        processing = false;
    }

    private boolean onSaveDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts only on key release, to avoid handling both down and up, and only while a merge
        // runs; otherwise the event falls through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && processing) {
            long currentTime = System.currentTimeMillis();
            // Example: with exitTime 5000, a press at 6500 (gap 1500) just warns and stores 6500;
            // a press at 7100 (gap 600) cancels FFmpeg.
            if (currentTime - exitTime > 1000) {
                exitTime = currentTime;
                showToast("再返回一次取消处理音频");
            } else {
                // Cancelling makes the execute callback report RETURN_CODE_CANCEL, which shows the
                // cancel toast.
                FFmpeg.cancel();
                processing = false;
                runOnUiThread(() -> dismissProgressDialog());
            }
            return true;
        }
        return false;
    }


    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    // 点击事件处理方法
    private void onPlayClick(View view) {
        // An empty stored token sends the user to login, and no permission request is made.
        if (TextUtils.isEmpty(preferences.getString("tokenid", ""))) {
            openActivity(LoginMainActivity.class);
        } else {
            // Request code 110 identifies this record-audio request to the helper.
            EasyPermission instance = EasyPermission.build();
            instance.setContext(this);
            instance.mRequestCode(110);
            instance.mPerms(Manifest.permission.RECORD_AUDIO);
            instance.mAlertInfo(new PermissionAlertInfo(getString(R.string.permission_tips), getString(R.string.record_permission_desc)));
            instance.mResult(new EasyPermissionResult() {
                @Override
                public void onPermissionsAccess(int requestCode2) {
                    super.onPermissionsAccess(requestCode2);
                    // 判断当前录音状态
                    if (recording) {
                        // 正在录音,点击后结束录音
                        stopRecording();
                    } else {
                        // When the app-level ready flag is off, recording starts with no counting
                        // or VIP check.
                        if (ZZApplication.isReady) {
                            String tel = preferences.getString("userPhone", "");
                            // 判断数据是否存在
                            boolean isInsert = countHelper.hasCountRecord(tel);
                            // Creates a default row for this phone number the first time, so
                            // getRecordCount has a value to read.
                            if (!isInsert) {
                                countHelper.insertDefaultCounts(tel);
                            }
                            String recordCount = countHelper.getRecordCount(tel);
                            // The stored count must be a decimal integer string or parseInt
                            // throws. It is incremented and saved before the VIP check, so even a
                            // start blocked by the dialog is counted.
                            String updateRecord = String.valueOf(Integer.parseInt(recordCount) + 1);
                            countHelper.setRecordCount(tel, updateRecord);
                            // Example: a stored "1" becomes "2" and records freely; a stored "2"
                            // becomes "3", which exceeds 2, so recording starts only if vipState
                            // is "1", otherwise the VIP dialog appears.
                            if (Integer.parseInt(updateRecord) > 2) {
                                if ("1".equals(preferences.getString("vipState", "").trim())) {
                                    startRecording();
                                } else {
                                    showVipDialog("开通VIP会员，解锁功能");
                                }
                            } else {
                                startRecording();
                            }
                        } else {
                            // 没有录音,开始录音
                            startRecording();
                        }
                    }
                }

                @Override
                public void onPermissionsDismiss(int requestCode2, @NonNull List<String> deniedPermissions) {
                    super.onPermissionsDismiss(requestCode2, deniedPermissions);
                    showToast(getString(R.string.permission_info_record_denied));
                }
            });
            instance.requestPermission();
        }
    }

    // 点击事件处理方法
    private void onSaveClick(View view) {
        // Storage read and write are requested together because the merge reads segment files and
        // writes the joined output.
        String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        EasyPermission instance = EasyPermission.build();
        instance.setContext(this);
        instance.mRequestCode(112);
        instance.mPerms(permission);
        instance.mAlertInfo(new PermissionAlertInfo(getString(R.string.permission_tips), getString(R.string.permission_info_save_audio)));
        // With permission granted, the merge runs now or after the stop; savePending carries the
        // choice to onStopRecording.
        instance.mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                // 判断当前录音状态和保存标志
                if (recording) {
                    // 正在录音,设置保存标志,点击后结束录音并合并
                    savePending = true;
                    stopRecording();
                } else {
                    // 已经结束录音,直接合并音频段
                    savePending = false;
                    // Clears any stale flag before merging; an empty segment list only shows a
                    // toast.
                    mergeSegments();
                }
            }

            @Override
            public void onPermissionsDismiss(int requestCode, @NonNull List<String> deniedPermissions) {
                super.onPermissionsDismiss(requestCode, deniedPermissions);
                showToast(getString(R.string.permission_info_save_audio_denied));
            }
        });
        instance.requestPermission();
    }

    /**
     * Each start writes a new timestamped WAV in the record subfolder, creating the folder first
     * if needed, so segments do not share one file.
     */
    private void startRecording() {
        // 创建新的录音文件
        String currentTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        fileName = "record" + currentTime + ".wav";

        String filePath = getExternalFilesDir(ZZApplication.wavFileName).getAbsolutePath() + "/record/";
        File myPathFile = new File(filePath);
        if (!myPathFile.exists()) {
            myPathFile.mkdirs();
        }
        File newFile = new File(filePath + fileName);
        // Path, config, limits and listener are set again on the shared singleton before every
        // start.
        recorder.setRecordFilePath(newFile.getAbsolutePath());
        recorder.setRecordConfig(recordConfig);
        recorder.setMaxRecordTime(7200000);
        recorder.setVolumeInterval(200);
        // 开始录音
        recorder.setStatusListener(recordListener);
        recorder.start();
    }

    /**
     * Stops the recorder; the icon, flag and timer reset in onStopRecording, and the save text is
     * made visible.
     */
    public void stopRecording() {
        recorder.stop();
        //显示保存录音按钮
        if (isGone(saveText)) {
            show(saveText);
        }
    }


    // 合并录音段并跳转到结果页
    private void mergeSegments() {
        StringBuilder cmd = new StringBuilder();
        String currentTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The output name uses the time to the second, like the segment names.
        String audioFilePath = AudioFileUtil.buildOutputPath(this, currentTime, ".wav");
        File audioFile = new File(audioFilePath);
        List<String> filelist = segmentPaths;
        // With no segments there is nothing to join, so no dialog or FFmpeg run starts.
        if (filelist.isEmpty()) {
            showToast("没有可保存的录音");
        } else {
            int size = filelist.size();
            processing = true;
            progressDialog.show();
            // 每次合并重新统计总时长
            totalDuration = 0;
            // A single segment is stream-copied to the output path with -c copy rather than
            // re-encoded.
            if (size == 1) {
                totalDuration += CommonUtil.getAudioDuration(filelist.get(0));
                cmd.append("-i " + filelist.get(0) + " -c copy -y " + audioFile.getAbsolutePath());
            } else {
                StringBuilder inputBuffer = new StringBuilder();
                // Builds one -i per segment plus matching labels; for two files a.wav and b.wav
                // this gives "-i a.wav -i b.wav" and "[0:a][1:a]".
                for (int i = 0; i < size; ++i) {
                    cmd.append(" -i ").append(filelist.get(i));
                    inputBuffer.append("[").append(i).append(":a]");
                    totalDuration += CommonUtil.getAudioDuration(filelist.get(i));
                }
                int threads = Runtime.getRuntime().availableProcessors();
                // Completes the concat graph, e.g. "[0:a][1:a]concat=n=2:v=0:a=1[a]", mapping the
                // joined audio-only stream to the output and using one thread per available
                // processor.
                cmd.append(" -filter_complex \"")
                        .append(inputBuffer)
                        .append("concat=n=")
                        .append(size)
                        .append(":v=0:a=1[a]\" -map \"[a]\" -threads ")
                        .append(String.valueOf(threads))
                        .append(" -y ")
                        .append(audioFile.getAbsolutePath());
            }

            // The run is asynchronous, so this method returns while the dialog stays open; the
            // returned id is used to filter statistics.
            long executionId = FFmpeg.executeAsync(cmd.toString(), new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    // Unregisters the statistics callback when the run finishes so it no longer
                    // updates this dialog.
                    Config.enableStatisticsCallback(null);
                    RecorderAct.this.runOnUiThread(() -> {
                        progressDialog.dismiss();
                        // Only on success are the segment files deleted and the list cleared; on
                        // cancel or failure they are kept, so save can be tried again.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            AudioFileUtil.deleteFiles(segmentPaths);
                            segmentPaths.clear();
                            Intent intent = new Intent(RecorderAct.this, ResultAudioActivity.class);
                            intent.putExtra("audioFilePath", audioFilePath);
                            startActivity(intent);
                            finish();
                        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                            showToast("取消处理");
                        } else {
                            showToastWithDuration("视频处理失败！", true);
                        }
                    });
                }
            });
            // Registered right after the run starts; FFmpeg then reports progress through this
            // callback until it is cleared.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                @Override
                public void apply(Statistics newStatistics) {
                    RecorderAct.this.runOnUiThread(() -> {
                        // Ignores statistics from any other FFmpeg execution.
                        if (executionId == newStatistics.getExecutionId()) {
                            Logger.logMessage("statistics", newStatistics.toString());
                            // Processed time divided by the total duration; e.g. time 3000 with
                            // totalDuration 12000 gives 25 percent.
                            int timeInPercent = (int) (newStatistics.getTime() / (double) totalDuration * 100);
                            Logger.logMessage("statistics", "timeInPercent=" + timeInPercent);
                            progressDialog.setProgress(timeInPercent);
                        }
                    });
                }
            });
        }
    }

    /**
     * Not cancelable: "去开通" opens VipPayActivity, and "取消" just closes the dialog without starting
     * recording.
     */
    private void showVipDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecorderAct.this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(RecorderAct.this, VipPayActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v1, int v2) {
            }
        });
        builder.show();
    }

    /**
     * Starts the given activity without finishing this one.
     */
    public void openActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * isLong picks LENGTH_LONG; otherwise it matches showToast.
     */
    public void showToastWithDuration(String msg, boolean isLong) {
        if (isLong) {
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets EasyPermission handle returns from screens it opened, such as settings after a
        // denial.
        EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Removes any pending timer tick before dropping the handler, so no tick runs after the
     * activity is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) handler.removeCallbacks(timerTask);
        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen while recording stops the segment, which ends the timer through
        // onStopRecording and shows the save text.
        if (recording) {
            stopRecording();
        }
    }

}
