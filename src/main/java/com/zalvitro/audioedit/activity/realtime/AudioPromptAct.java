/*
 * Runs a teleprompter recording screen. The user types a script and taps record; after a
 * permission check, a one-second countdown runs, then the script auto-scrolls and microphone
 * recording starts. Tapping again stops the take, and each take the recorder reports saved is
 * queued in recordedPaths, so several takes can follow one another. Saving merges the queued takes
 * with FFmpeg into one WAV file and shows progress from FFmpeg statistics; on success it deletes
 * the takes and opens ResultTextActivity with the merged file and the script text. The countdown,
 * scrolling and duration display all run as Runnables on one main-looper Handler, which onDestroy
 * clears and then sets to null.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.Manifest;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.activity.LoginMainActivity;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.TimeUtils;
import com.zalvitro.audioedit.util.idealrecorder.IdealRecorder;
import com.zalvitro.audioedit.util.idealrecorder.StatusListener;
import com.zalvitro.audioedit.widgets.DialogMaker;
import com.zalvitro.audioedit.widgets.SetPromptDialog;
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

public class AudioPromptAct extends BaseActivity {

    /**
     * Source of the script text size, scroll speed level, countdown length and login token; the
     * three prompt values are re-read whenever the settings dialog reports a save.
     */
    public SharedPreferencesSettings settings;
    public ImageView backIcon;
    public RelativeLayout backLayout;
    public WaveView waveView;
    public TextView durationText;
    public TextView setButton;
    public NestedScrollView scrollView;
    public EditText promptEdit;
    public TextView countdownText;
    public FrameLayout waveContainer;
    public ImageView playButton;
    public TextView saveButton;
    public Handler handler;
    /**
     * Paths of finished takes in the order the recorder reported them saved; mergeAndSaveRecording
     * concatenates them in this order and clears the list only after a successful merge.
     */
    public List<String> recordedPaths;
    //录音默认字体大小
    public static String promptTextSizeKey="promptTextSize";
    /**
     * Size passed to setTextSize, which treats it as sp; it is also an input to the scroll delay.
     */
    public int textSize;
    public static String promptScrollSpeedKey="promptScrollSpeed";
    /**
     * Holds the stored speed level only briefly; after CommonUtil.getScrollInterval it is the
     * delay in milliseconds between 5-pixel scroll steps.
     */
    public int scrollInterval;
    public static String promptDelayTimeKey="promptDelayTime";
    /**
     * Seconds left in the countdown; countdownTask decrements it on each tick and restores it from
     * settings once it drops below zero.
     */
    public int countdown;

    public IdealRecorder recorder;
    public IdealRecorder.RecordConfig recordConfig;
    public String fileName;
    /**
     * Elapsed time in milliseconds shown in durationText, increased by one second on each
     * durationTask tick.
     */
    public long durationMillis = 0;
    /**
     * Set only by recorder callbacks, not by startRecording or stopRecording, so it changes once
     * the recorder reports the new state.
     */
    public boolean recording = false;
    /**
     * Set when save is tapped during a take, so onStopRecording runs the merge after the recorder
     * has stopped.
     */
    public boolean saveAfterStop = false;
    /**
     * Sum of the takes' durations, computed in mergeAndSaveRecording and used by the statistics
     * callback as the 100% mark.
     */
    public long totalDuration = 0;

    //录音状态监听
    public StatusListener statusListener = new StatusListener() {

        @Override
        public void onStartRecording() {
            // Starts the elapsed-time display, whose first tick shows the current durationMillis
            // before adding a second.
            handler.post(durationTask);
            playButton.setImageResource(R.drawable.ic_white_stop);
            recording = true;
        }

        @Override
        public void onRecordData(short[] data, int volume) {
            // Takes every 60th sample below index `volume`. With volume 200 that is indices 0, 60,
            // 120 and 180, so four points. Each sample is passed on as its full 16-bit value.
            for (int i = 0; i < volume; i += 60) {
                waveView.addData(data[i]);
            }
        }

        @Override
        public void onFileSaveSuccess(String filePath) {//录音完成
            // Queues the finished take for the next merge.
            recordedPaths.add(filePath);
        }

        @Override
        public void onStopRecording() {
            handler.removeCallbacks(durationTask);
            playButton.setImageResource(R.drawable.circle_voice);
            recording = false;
            // Clearing the flag first keeps a later ordinary stop from triggering another merge.
            if (saveAfterStop) {
                saveAfterStop = false;
                mergeAndSaveRecording();
            }
        }

        @Override
        public void onRecordError(int error, String msg) {
            // Resets the same state as onStopRecording and shows an error, but does not look at
            // saveAfterStop.
            recording = false;
            handler.removeCallbacks(durationTask);
            playButton.setImageResource(R.drawable.circle_voice);
            showShortToast("录音出错，请稍后再试");
        }

        @Override
        public void onVoiceVolume(int volume) {

        }

        @Override
        public void onFileSaveFailed(String msg) {
            handler.removeCallbacks(durationTask);
            playButton.setImageResource(R.drawable.circle_voice);
            showShortToast("录音文件保存失败");
        }
    };

    public void initRecorder() {
        // The recorder is a shared instance; startRecording sets its file path, config and
        // listener again before every take.
        recorder = IdealRecorder.getInstance();
        // Microphone input at 16000 Hz, one channel, 16-bit PCM samples.
        recordConfig = new IdealRecorder.RecordConfig(MediaRecorder.AudioSource.MIC,
                16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_prompt);

        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        settings = new SharedPreferencesSettings(this);

        // initViews must run first because loadSettings writes to promptEdit and bindListeners
        // attaches to the views it finds.
        initViews();
        initRecorder();
        loadSettings();
        bindListeners();
    }

    private void initViews() {
        backLayout = findViewById(R.id.rl_left_back);
        backIcon = findViewById(R.id.iv_left);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = (TextView) findViewById(R.id.tv_base_title);
        waveView = (WaveView) findViewById(R.id.wave_view);
        durationText = (TextView) findViewById(R.id.tv_duration);
        setButton = (TextView) findViewById(R.id.tv_set);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        promptEdit = (EditText) findViewById(R.id.et_content);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl);
        playButton = (ImageView) findViewById(R.id.iv_play);
        saveButton = (TextView) findViewById(R.id.tv_save);
        waveContainer = (FrameLayout) findViewById(R.id.fl_wave_view);
        // Every Runnable here posts to this main-looper Handler, so all of them update views on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        recordedPaths = new ArrayList<String>();
    }

    public final void loadSettings() {
        // Default 35 is the same value onReset restores.
        textSize = settings.getInt(promptTextSizeKey, 35);
        promptEdit.setTextSize(textSize);
        scrollInterval = settings.getInt(promptScrollSpeedKey, 3);
        // Must run after textSize is read, because the delay depends on both the stored speed
        // level and the text size.
        scrollInterval=CommonUtil.getScrollInterval(scrollInterval,textSize);
        countdown = settings.getInt(promptDelayTimeKey, 3);
    }

    public final void bindListeners() {
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the settings dialog while a take is running, so text size and scroll
                // delay stay fixed during it.
                if (recording) {
                    showShortToast("提词进行中，请稍后");
                } else {
                    showPromptSettings(v);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecordClick(v);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick(v);
            }
        });
    }

    private void showPromptSettings(View view) {
        SetPromptDialog dialog = new SetPromptDialog(new SetPromptDialog.onValueChangeListener() {
            @Override
            public void onSaved() {
                // Re-reads all three stored values; the scroll delay is recomputed after textSize
                // so that it matches the new size.
                textSize = settings.getInt(promptTextSizeKey, 35);
                promptEdit.setTextSize(textSize);
                scrollInterval = settings.getInt(promptScrollSpeedKey, 3);
                countdown = settings.getInt(promptDelayTimeKey, 3);
                scrollInterval=CommonUtil.getScrollInterval(scrollInterval,textSize);
            }

            @Override
            public void onReset() {
                // Puts the defaults into the fields only; nothing here writes them to settings,
                // and the scroll level is still read from settings.
                textSize = 35;
                promptEdit.setTextSize(textSize);
                scrollInterval = settings.getInt(promptScrollSpeedKey, 3);
                scrollInterval=CommonUtil.getScrollInterval(scrollInterval,textSize);
                countdown = 3;
            }

            @Override
            public void onDismissed() {
                // Undoes the live preview applied by onPreview.
                textSize = settings.getInt(promptTextSizeKey, 35);
                promptEdit.setTextSize(textSize);
            }

            @Override
            public void onPreview(int progress) {
                // The slider's progress is used directly as the text size, so the size is seen
                // before it is saved.
                textSize = progress;
                promptEdit.setTextSize(textSize);
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    // Scroll and countdown logic
    public final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            // After onDestroy the handler is null, and this guard stops a run that was already
            // dispatched from using it.
            if(handler==null){
                return;
            }
            int scrollViewHeight = scrollView.getHeight();
            int scrollY = scrollView.getScrollY();
            int editTextHeight = promptEdit.getMeasuredHeight();
            // Scrolls while the bottom of the viewport is above the bottom of the text. With
            // height 800, scrollY 1200 and text height 2100, 2000 < 2100, so it moves 5 pixels and
            // reposts after scrollInterval ms.
            if (scrollY + scrollViewHeight < editTextHeight) {
                scrollView.scrollBy(0, 5);
                handler.postDelayed(this, scrollInterval);
            } else {
                // The text is fully shown, so the loop ends; only countdownTask starts it again.
                handler.removeCallbacks(this);
            }
        }
    };

    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if(handler==null){
                return;
            }
            // Shows the current value, then decrements. With countdown 3, the ticks at 0, 1, 2 and
            // 3 seconds set 3, 2, 1 and 0; on the last tick countdown becomes -1 and the text is
            // hidden in the same run, so the user sees 3, 2, 1 and recording starts about three
            // seconds after the tap.
            countdownText.setText("" + countdown--);
            show(countdownText);
            if (isGone(waveContainer)) {
                show(waveContainer);
            }
            if (countdown < 0) {
                gone(countdownText);
                handler.removeCallbacks(this);
                // Restores the stored length so the next take counts down from the full value.
                countdown = settings.getInt(promptDelayTimeKey, 3);
                // Scrolling and recording start together at the end of the countdown.
                handler.post(autoScrollTask);
                startRecording();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void onRecordClick(View view) {
        String tokenId = settings.getString("tokenid", "");
        // No stored token sends the user to the login screen, and no recording starts.
        if (TextUtils.isEmpty(tokenId)) {
            openActivity(LoginMainActivity.class);
            return;
        }
        String prompt = promptEdit.getText().toString().trim();
        // The text is trimmed, so a script of only spaces counts as empty.
        if (TextUtils.isEmpty(prompt)) {
            showShortToast("请输入录音需要的台词");
            return;
        }
        EasyPermission easyPermission = EasyPermission.build();
        easyPermission.setContext(this);
        // EasyPermissionHelper matches the result to this request by this code; it gets the
        // results forwarded from onActivityResult and onRequestPermissionsResult.
        easyPermission.mRequestCode(110);
        easyPermission.mPerms(Manifest.permission.RECORD_AUDIO);
        easyPermission.mAlertInfo(new PermissionAlertInfo(getString(R.string.permission_tips), getString(R.string.prompt_permission_desc)));
        easyPermission.mResult(new EasyPermissionResult() {
            @Override
            public void onPermissionsAccess(int requestCode) {
                super.onPermissionsAccess(requestCode);
                // The same button stops a running take or starts a new one.
                if (recording) {
                    stopRecording();
                } else {
                    // The save button stays hidden until the first stop, so only the first take
                    // starts with the script scrolled to the top; later takes continue from where
                    // the text was left.
                    if (isGone(saveButton)) {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                    // Removing before posting keeps repeated taps during a countdown from running
                    // two countdowns at once, which would decrement twice per second.
                    handler.removeCallbacks(countdownTask);
                    handler.post(countdownTask);
                }
            }

            @Override
            public void onPermissionsDismiss(int requestCode, @NonNull List<String> perms) {
                super.onPermissionsDismiss(requestCode, perms);
                showShortToast(getString(R.string.permission_info_record_denied));
            }
        });
        easyPermission.requestPermission();
    }

    public final void startRecording() {
        // The name is built from the current time to the second, in the form
        // recordyyyyMMdd_HHmmss.wav.
        fileName = "record" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".wav";
        String recordLocation = getExternalFilesDir(ZZApplication.wavFileName).getAbsolutePath() + "/record/";
        File dir = new File(recordLocation);
        // mkdirs creates the whole record folder chain on first use.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(recordLocation + fileName);
        recorder.setRecordFilePath(file.getAbsolutePath());
        recorder.setRecordConfig(recordConfig);
        // Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
        recorder.setMaxRecordTime(2 * 60 * 60 * 1000);
        recorder.setVolumeInterval(200);
        // The listener is set on every start because the recorder is the shared instance from
        // getInstance.
        recorder.setStatusListener(statusListener);
        recorder.start();
    }

    public void stopRecording() {
        // The recording flag and the button icon change only when the recorder calls
        // onStopRecording.
        recorder.stop();
        handler.removeCallbacks(autoScrollTask);
        // Showing save after a stop also marks that later takes should not scroll back to the top.
        if (isGone(saveButton)) {
            show(saveButton);
        }
    }

    private void onSaveClick(View view) {
        // While a take runs, the merge is left to onStopRecording so that it runs after the
        // recorder has stopped.
        if (recording) {
            saveAfterStop = true;
            stopRecording();
        } else {
            saveAfterStop = false;
            mergeAndSaveRecording();
        }
    }

    public static void gone(final View view) {
        // Each visibility helper calls setVisibility only when the state would change.
        if (view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }

    public static void hide(final View view) {
        if (view.getVisibility() != View.INVISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void show(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void toggleVisibility(final View view) {
        // Anything not VISIBLE, including INVISIBLE, becomes VISIBLE; VISIBLE becomes GONE.
        view.setVisibility(isVisible(view) ? View.GONE : View.VISIBLE);
    }

    public static boolean isGone(final View view) {
        return view.getVisibility() == View.GONE;
    }

    public static boolean isVisible(final View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public Runnable durationTask = new Runnable() {
        @Override
        public void run() {
            String result = TimeUtils.formatDuration(durationMillis);
            durationText.setText(result);
            durationMillis += 1000;
            handler.postDelayed(this, 1000);
        }
    };

    public final void mergeAndSaveRecording() {
        StringBuilder sb = new StringBuilder();
        String fileName="prompt" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String outFilePath = AudioFileUtil.buildOutputPath(this, fileName,".wav");
        final File outFile = new File(outFilePath);

        // With no takes, only a toast is shown and no FFmpeg job starts.
        if (recordedPaths.isEmpty()) {
            showShortToast("没有可保存的录音");
        } else {
            DialogMaker.showProgress(this, "保存录音中...");
            int count = recordedPaths.size();
            totalDuration = 0;
            // One take is stream-copied into the output with -c copy, without re-encoding. Several
            // takes use the concat filter: two takes give -i a -i b -filter_complex
            // "[0:a][1:a]concat=n=2:v=0:a=1[a]" -map "[a]", with -threads set to the number of
            // available processors.
            if (count == 1) {
                totalDuration += CommonUtil.getAudioDuration(recordedPaths.get(0));
                sb.append("-i " + recordedPaths.get(0) + " -c copy -y " + outFile.getAbsolutePath());
            } else {
                String filelist = "";
                for (int i = 0; i < count; i++) {
                    sb.append(" -i " + recordedPaths.get(i));
                    filelist += "[" + i + ":a]";
                    totalDuration += CommonUtil.getAudioDuration(recordedPaths.get(i));
                }

                int processors = Runtime.getRuntime().availableProcessors();
                sb.append(" -filter_complex \"" + filelist + "concat=n=" + count + ":v=0:a=1[a]\" -map \"[a]\"  -threads " + processors + " -y " + outFile.getAbsolutePath());
            }
            // Runs in the background; the returned id lets the statistics callback ignore
            // statistics from other executions.
            final long executeAsync = FFmpeg.executeAsync(sb.toString(), new ExecuteCallback() {

                @Override
                public void apply(final long executionId, final int returnCode) {
                    // Result handling moves onto the UI thread because it dismisses the dialog,
                    // shows toasts and starts an activity.
                    runOnUiThread(new Runnable() {

                        private void handleResult(int returnCode) {
                            DialogMaker.dismissDialog();
                            if (returnCode == Config.RETURN_CODE_SUCCESS) {
                                // Takes are deleted and dropped from the queue only on success; on
                                // cancel or failure they stay queued for another save.
                                AudioFileUtil.deleteFiles(recordedPaths);
                                recordedPaths.clear();
                                Intent intent = new Intent(AudioPromptAct.this, ResultTextActivity.class);
                                intent.putExtra("audioFilePath", outFile.getAbsolutePath());
                                intent.putExtra("audioText", promptEdit.getText().toString().trim());
                                startActivity(intent);
                            } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                                showShortToast("取消处理");
                            } else {
                                showToast("音频处理失败！", true);
                            }
                        }

                        @Override
                        public void run() {
                            handleResult(returnCode);
                        }
                    });
                }
            });
            // FFmpeg's statistics callback is global rather than tied to this execution, and
            // onDestroy unregisters it.
            Config.enableStatisticsCallback(new StatisticsCallback() {
                private void printStatistics(long id, Statistics statistics) {
                    if (id == statistics.getExecutionId()) {
                        // The percentage is FFmpeg's processed time over totalDuration: 15000 of
                        // 60000 gives 25, shown as 25%.
                        double process = ((double) statistics.getTime()) / totalDuration * 100;
                        DialogMaker.updateMessage("保存录音中..." + ((int) process) + "%");
                    }
                }

                @Override
                public void apply(final Statistics newStatistics) {
                    runOnUiThread(() -> {
                        printStatistics(executeAsync, newStatistics);
                    });
                }
            });
        }
    }

    public void openActivity(Class<?> pClass) {
        Intent intent = new Intent(this, pClass);
        startActivity(intent);
    }

    public void showShortToast(final String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(final String msg, boolean long_toast) {
        if (long_toast)
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to EasyPermissionHelper so the request made in onRecordClick can
        // complete.
        EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Unregisters the global statistics callback so it no longer refers to this activity.
        Config.enableStatisticsCallback(null);
        if (handler != null) {
            handler.removeCallbacks(durationTask);
            handler.removeCallbacks(countdownTask);
            handler.removeCallbacks(autoScrollTask);
        }
        try {
            // Stops the recorder even if no take is running; any exception is printed so the
            // destroy can continue.
            stopRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the handler null, countdownTask and autoScrollTask return at once if they still
        // run.
        handler = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends a running take, which stays queued and can be saved after
        // returning.
        if (recording) {
            stopRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission grant result to EasyPermissionHelper, which then calls the result
        // callback set in onRecordClick.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
