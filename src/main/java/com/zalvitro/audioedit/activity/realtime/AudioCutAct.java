/*
 * Lets the user pick a start and end second of an audio file passed in the "audioFilePath" extra,
 * preview that range, and cut it into a new file with FFmpeg. onCreate reads the duration, then
 * wires the range slider, a MediaPlayer and the buttons. Slider changes update rangeStartTime and
 * rangeEndTime, which playback, the seek bar and the cut all read. Preview starts at the range
 * start, and two main-thread runnables refresh the position label and pause once the range end is
 * reached. Saving runs an async FFmpeg cut at 16000 Hz, retries once at 8000 Hz on failure, and
 * opens ResultAudioActivity with the new file on success; a double Back press on the progress
 * dialog cancels the running cut.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.blankj.utilcode.utils.FileUtils;
import com.zalvitro.audioedit.R;
import com.zalvitro.audioedit.ZZApplication;
import com.zalvitro.audioedit.activity.BaseActivity;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.SharedPreferencesSettings;
import com.zalvitro.audioedit.util.StatusBarCompat;
import com.zalvitro.audioedit.util.TimeUtils;
import com.zalvitro.audioedit.util.log.Logger;
import com.zalvitro.audioedit.widgets.RangeSlider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetTextI18n")
public class AudioCutAct extends BaseActivity {

    // 顶部标题栏
    public RelativeLayout backLayout;
    public ImageView backIcon;

    // 音频显示区
    public TextView nameText;
    public TextView rangeStartText;
    public TextView rangeEndText;
    public RangeSlider rangeSlider;

    // 播放区
    public TextView currentTimeText;
    public SeekBar seekBar;
    public TextView durationText;
    public ImageView playButton;

    // 保存区
    public TextView saveButton;

    // 其他UI
    public ProgressDialog progressDialog;

    // 业务变量
    public MediaPlayer mediaPlayer;

    public String audioFilePath;// 音频文件路径

    public long rangeStartTime = 0; // 当前选择区间开始时间（秒）
    public long rangeEndTime = 0; // 当前选择区间结束时间（秒）

    public long durationSeconds; // 音频总时长（秒）
    /**
     * True when the whole file is longer than 3600 seconds; every time label then uses
     * hour:minute:second instead of minute:second, e.g. 3601 s gives the long format while exactly
     * 3600 s does not.
     */
    public boolean isLongAudio;

    // 处理一些逻辑的任务
    public Handler handler;
    /**
     * Both are posted to handler's main-thread queue; pausePlayback and onDestroy remove them so
     * no update fires after playback stops.
     */
    public Runnable progressUpdater, rangeEndChecker;

    /**
     * Set when a cut begins and cleared when the progress dialog is dismissed or the cut is
     * cancelled; onDialogKey intercepts Back only while it is true.
     */
    public boolean isCutting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_cut);
        ZZApplication.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));

        new SharedPreferencesSettings(this);

        // 顶部标题栏
        backLayout = (RelativeLayout) findViewById(R.id.rl_left_back);
        backIcon = (ImageView) findViewById(R.id.iv_left);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleText = (TextView) findViewById(R.id.tv_base_title);

        // 音频显示区
        nameText = (TextView) findViewById(R.id.tv_name);
        rangeStartText = (TextView) findViewById(R.id.tv_range_start);
        rangeEndText = (TextView) findViewById(R.id.tv_range_end);// 初始值在时长获取后设置
        rangeSlider = (RangeSlider) findViewById(R.id.range_slider);

        // 播放区
        currentTimeText = (TextView) findViewById(R.id.tv_current);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        durationText = (TextView) findViewById(R.id.tv_duration);// 初始值在时长获取后设置
        playButton = (ImageView) findViewById(R.id.iv_play);

        // 底部保存
        saveButton = (TextView) findViewById(R.id.tv_save);

        handler = new Handler(Looper.getMainLooper());

        audioFilePath = getIntent().getStringExtra("audioFilePath");

        // An empty or absent path closes the activity before the slider, player or listeners are
        // set up.
        if (TextUtils.isEmpty(audioFilePath)) {
            finish();
        } else {
            nameText.setText(new File(audioFilePath).getName());

            // The duration in milliseconds is truncated to whole seconds, e.g. 125900 ms becomes
            // 125, so the slider gets 125 ticks and the default range is 0 to 125.
            durationSeconds = CommonUtil.getAudioDuration(audioFilePath) / 1000;
            isLongAudio = durationSeconds > 60 * 60;
            rangeEndTime = durationSeconds;

            initRangeSlider();
            initMediaPlayer();
            initListeners();
        }

    }

    public final void initRangeSlider() {
        // Each slider tick is one second, so the thumb indices reported to onRangeChanged are used
        // directly as the range bounds in seconds; onRangeMoving does nothing, so only
        // onRangeChanged updates them.
        rangeSlider.setTickCount((int) durationSeconds); // 设置总刻度
        rangeSlider.setRangeChangeListener(new RangeSlider.OnRangeChangeListener() {

            @Override
            public void onRangeStarted(int thumbIndex) {
            }

            @Override
            public void onRangeMoving(int leftIndex, int rightIndex, int thumbIndex) {
            }

            @Override
            public void onRangeChanged(int leftIndex, int rightIndex) {
                rangeStartTime = leftIndex; // 设置开始时间
                rangeEndTime = rightIndex; // 设置结束时间

                runOnUiThread(() -> {
                    refreshRangeTexts();
                });
            }
        });

        // 初始化进度显示
        if (isLongAudio) {
            // Before any slider change the range covers the whole file, so the labels show zero
            // and the total duration in the format isLongAudio selects.
            rangeStartText.setText("00:00:00");
            currentTimeText.setText("00:00:00");

            rangeEndText.setText(TimeUtils.formatHourMinuteSecond(durationSeconds));
            durationText.setText(TimeUtils.formatHourMinuteSecond(durationSeconds));
        } else {
            rangeStartText.setText("00:00");
            currentTimeText.setText("00:00");

            rangeEndText.setText(TimeUtils.formatMinuteSecond(durationSeconds));
            durationText.setText(TimeUtils.formatMinuteSecond(durationSeconds));
        }
    }

    /**
     * Called after each range change. The player labels are reset to the new bounds, and running
     * playback is paused with the seek bar at zero, because its position and the seek bar max were
     * computed for the old range.
     */
    public final void refreshRangeTexts() {
        String startStr;
        String endStr;

        if (isLongAudio) {
            // 更新 Range Slider 的文本
            startStr = TimeUtils.formatHourMinuteSecond(rangeStartTime);
            endStr = TimeUtils.formatHourMinuteSecond(rangeEndTime);
        } else {
            // 更新 Range Slider 的文本
            startStr = TimeUtils.formatMinuteSecond(rangeStartTime);
            endStr = TimeUtils.formatMinuteSecond(rangeEndTime);
        }

        rangeStartText.setText(startStr);
        rangeEndText.setText(endStr);

        currentTimeText.setText(startStr);
        durationText.setText(endStr);

        if (mediaPlayer.isPlaying()) {
            pausePlayback();
            seekBar.setProgress(0);
        }
    }

    /**
     * prepareAsync returns before the player is ready. If setDataSource or the setup throws, a
     * toast is shown and the activity finishes.
     */
    public final void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Reaching the end of the file, which happens when the range ends at the full
                    // duration, resets the controls the same way rangeEndChecker does.
                    try {
                        pausePlayback();

                        if (isLongAudio) {
                            currentTimeText.setText(TimeUtils.formatHourMinuteSecond(rangeStartTime));
                        } else {
                            currentTimeText.setText(TimeUtils.formatMinuteSecond(rangeStartTime));
                        }

                        seekBar.setProgress(0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            mediaPlayer.setLooping(false);
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法打开音频文件", true);
            finish();
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    Logger.logMessage("xxx", "mRangeStartTime=>" + rangeStartTime);
                    Logger.logMessage("xxx", "progress=>" + progress);

                    // Progress is the offset in seconds from the range start, matching the max set
                    // in startPlayback; e.g. with rangeStartTime 30 and progress 10 the player
                    // seeks to 40000 ms and the label shows 00:40.
                    int seekToSecond = (int) (rangeStartTime + progress);
                    mediaPlayer.seekTo(seekToSecond * 1000);

                    if (isLongAudio) {
                        currentTimeText.setText(TimeUtils.formatHourMinuteSecond(seekToSecond));
                    } else {
                        currentTimeText.setText(TimeUtils.formatMinuteSecond(seekToSecond));
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    public final void initListeners() {
        // The dialog is built once and reused by both cut attempts; its dismiss listener clears
        // isCutting.
        progressDialog = createProgressDialog(this, "裁剪音频中...", true,
                dialog -> onDialogDismissed(dialog));

        progressDialog.setOnKeyListener((dialog, keyCode, event) -> onDialogKey(dialog, keyCode, event));

        playButton.setOnClickListener(v -> onPlayClick(v));
        saveButton.setOnClickListener(v -> onSaveClick(v));
    }

    /**
     * 裁剪音频
     */
    public final void cutAudio() {
        isCutting = true;

        // Both bounds are always formatted as hour:minute:second for FFmpeg, regardless of
        // isLongAudio.
        String startTimeString = TimeUtils.formatHourMinuteSecond(rangeStartTime);
        String endTimeString = TimeUtils.formatHourMinuteSecond(rangeEndTime);

        // 使用 FFmpeg 提取音频片段
        progressDialog.show();

        File originFile = new File(audioFilePath);
        String outFormatSuffix = FileUtils.getFileExtension(originFile);
        // The output name is the current timestamp plus the source file's extension in lowercase,
        // so the output format follows the input, e.g. Song.MP3 gives a name ending in .mp3.
        final String outputFilePath = AudioFileUtil.buildOutputPath(
                this,
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), // 使用当前时间
                String.format(".%s", outFormatSuffix.toLowerCase())); // 使用 originFile 的后缀

        File outputFile = new File(outputFilePath);

        int processorCount = Runtime.getRuntime().availableProcessors(); // 处理器线程数

        // This formatted string is only written to the log; the argument array below is what
        // FFmpeg runs.
        String cutCmd = "-i '%s' -ss %s -to %s -ar 16000 -threads %s -y '%s'";
        cutCmd = String.format(cutCmd, audioFilePath,
                startTimeString, endTimeString, String.valueOf(processorCount), outputFile.getAbsolutePath());

        Logger.logMessage("xxx", "cutCmd=>" + cutCmd);

        // 以参数数组传入，避免路径中的引号破坏命令解析
        String[] cutArgs = new String[]{"-i", audioFilePath, "-ss", startTimeString, "-to", endTimeString,
                "-ar", "16000", "-threads", String.valueOf(processorCount), "-y", outputFile.getAbsolutePath()};

        // -ss and -to select the range, -ar 16000 resamples, -threads passes availableProcessors()
        // as the thread count and -y overwrites an existing output file. The result callback can
        // arrive off the UI thread, hence runOnUiThread.
        long executionId = FFmpeg.executeAsync(cutArgs, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                runOnUiThread(() -> {
                    // Success replaces this screen with the result screen, and 255 is handled as a
                    // user cancel. Any other code retries once at a lower sample rate without
                    // dismissing the dialog, which stays up for the second run.
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        progressDialog.dismiss();

                        Intent intent = new Intent(AudioCutAct.this, ResultAudioActivity.class);
                        intent.putExtra("audioFilePath", outputFilePath);
                        startActivity(intent);
                        finish();
                    } else if (returnCode == 255) {
                        progressDialog.dismiss();
                        showShortToast("取消处理");
                    } else {
                        // 裁剪失败，采用降低采样再次裁剪
                        cutAudioLowSampleRate();
                    }
                });
            }
        });

        // The statistics callback is set globally on Config, so each cut replaces the previous
        // one. The execution id check ignores reports from any other run, and onDestroy clears the
        // callback.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                runOnUiThread(() -> {
                    if (executionId == newStatistics.getExecutionId()) {
                        Logger.logMessage("xxx", newStatistics.toString());

                        // 获取当前处理时间
                        double processedSeconds = newStatistics.getTime();

                        // 计算进度百分比
                        double cutSecond = (rangeEndTime - rangeStartTime) * 1000L;
                        // Progress divides the reported time by the range length times 1000; e.g.
                        // a range of 30 s gives 30000, and a reported time of 15000 shows 50 on
                        // the dialog.
                        double timeInPercent = (processedSeconds / cutSecond) * 100.0;

                        Logger.logMessage("xxx", "timeInPercent=" + (int) timeInPercent);

                        // 更新进度条
                        progressDialog.setProgress((int) timeInPercent);

                    }
                });
            }
        });
    }

    /**
     * Same cut as cutAudio but resampled to 8000 Hz. It is reached only from cutAudio's failure
     * branch and does not retry again; it shows a failure toast instead.
     */
    public final void cutAudioLowSampleRate() {
        isCutting = true;

        String startTimeString = TimeUtils.formatHourMinuteSecond(rangeStartTime);
        String endTimeString = TimeUtils.formatHourMinuteSecond(rangeEndTime);

        // 使用 FFmpeg 提取音频片段
        progressDialog.show();
        File originFile = new File(audioFilePath);
        String outFormatSuffix = FileUtils.getFileExtension(originFile);
        final String outputFilePath = AudioFileUtil.buildOutputPath(
                this,
                new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()), // 使用当前时间
                String.format(".%s", outFormatSuffix.toLowerCase())); // 使用 originFile 的后缀

        File outputFile = new File(outputFilePath);

        int processorCount = Runtime.getRuntime().availableProcessors(); // 处理器线程数
        String cutCmd = "-i '%s' -ss %s -to %s -ar 8000 -threads %s -y '%s'";
        cutCmd = String.format(cutCmd, audioFilePath,
                startTimeString, endTimeString, String.valueOf(processorCount), outputFile.getAbsolutePath());

        Logger.logMessage("xxx", "cutCmd=>" + cutCmd);

        // 以参数数组传入，避免路径中的引号破坏命令解析
        String[] cutArgs = new String[]{"-i", audioFilePath, "-ss", startTimeString, "-to", endTimeString,
                "-ar", "8000", "-threads", String.valueOf(processorCount), "-y", outputFile.getAbsolutePath()};

        long executionId = FFmpeg.executeAsync(cutArgs, new ExecuteCallback() {

            @Override
            public void apply(long executionId, int returnCode) {
                runOnUiThread(() -> {
                    // The dialog is dismissed for every outcome here, which also clears isCutting
                    // through its dismiss listener.
                    progressDialog.dismiss();
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        Intent intent = new Intent(AudioCutAct.this, ResultAudioActivity.class);
                        intent.putExtra("audioFilePath", outputFilePath);
                        startActivity(intent);
                        finish();
                    } else if (returnCode == 255) {
                        showShortToast("取消处理");
                    } else {
                        showToast("音频处理失败", true);
                    }
                });
            }

        });

        Config.enableStatisticsCallback(new StatisticsCallback() {
            @Override
            public void apply(Statistics newStatistics) {
                runOnUiThread(() -> {
                    if (executionId == newStatistics.getExecutionId()) {

                        // 获取当前处理时间
                        double processedSeconds = newStatistics.getTime();

                        // 计算进度百分比
                        double cutSecond = (rangeEndTime - rangeStartTime) * 1000L;
                        double timeInPercent = (processedSeconds / cutSecond) * 100.0;

                        // 更新进度条
                        progressDialog.setProgress((int) timeInPercent);

                    }
                });
            }
        });
    }

    private void onPlayClick(View v) {
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    public final void startPlayback() {
        playButton.setImageResource(R.drawable.ic_stop_play);

        // endMillis holds the range length in seconds and becomes the seek bar max, so one unit of
        // progress is one second; e.g. a range of 30 to 90 gives a max of 60.
        int endMillis = (int) (rangeEndTime - rangeStartTime);
        seekBar.setMax(endMillis);

        // Playback restarts from the range start on every start, not from where it was paused.
        mediaPlayer.seekTo((int) (rangeStartTime * 1000));
        mediaPlayer.start();

        startProgressUpdates(); // 开始更新进度
    }

    public final void startProgressUpdates() {
        progressUpdater = new Runnable() {

            @Override
            public void run() {
                if (mediaPlayer != null) {
                    // curMillis holds whole seconds here because the position is divided by 1000;
                    // subtracting rangeStartTime gives the seek bar progress, e.g. position 45200
                    // ms with start 30 gives 15.
                    long curMillis = mediaPlayer.getCurrentPosition() / 1000L;
                    seekBar.setProgress((int) (curMillis - rangeStartTime));

                    if (isLongAudio) {
                        currentTimeText.setText(TimeUtils.formatHourMinuteSecond(curMillis)); // 当前时间
                    } else {
                        currentTimeText.setText(TimeUtils.formatMinuteSecond(curMillis)); // 当前时间
                    }

                    // Reposts itself every second until pausePlayback removes it or mediaPlayer
                    // becomes null.
                    handler.postDelayed(progressUpdater, 1000); // 每秒更新一次
                }
            }
        };

        // 检查播放位置是否超过 rangeEndTime
        rangeEndChecker = new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer != null) {
                    long curMillis = mediaPlayer.getCurrentPosition();

                    // Here the position stays in milliseconds and is compared with the end bound
                    // converted to milliseconds. Checking every 500 ms means playback can run up
                    // to about half a second past the end before it pauses.
                    if (curMillis >= rangeEndTime * 1000L) {
                        pausePlayback(); // 超过结束时间就暂停播放

                        seekBar.setProgress(0);

                        // 播放完成后恢复时间显示为开始时间
                        if (isLongAudio) {
                            currentTimeText.setText(TimeUtils.formatHourMinuteSecond(rangeStartTime));
                        } else {
                            currentTimeText.setText(TimeUtils.formatMinuteSecond(rangeStartTime));
                        }
                    } else {
                        handler.postDelayed(rangeEndChecker, 500); // 每500ms检查一次
                    }
                }
            }
        };

        handler.post(progressUpdater);
        handler.post(rangeEndChecker);
    }

    /**
     * startProgressUpdates creates new runnables on each start, so this removes the instances the
     * fields currently refer to, which are the ones last posted.
     */
    public final void pausePlayback() {
        playButton.setImageResource(R.drawable.ic_start_play);
        mediaPlayer.pause();

        handler.removeCallbacks(progressUpdater);
        handler.removeCallbacks(rangeEndChecker);
    }

    public void showToast(String message, boolean toast_boolean) {
        if (toast_boolean) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void onSaveClick(View v) {
        if (mediaPlayer.isPlaying()) pausePlayback();

        // Ranges of two seconds or less are refused; e.g. 10 to 12 is rejected while 10 to 13 is
        // cut.
        if ((rangeEndTime - rangeStartTime) <= 2) {
            showShortToast("剪切后的音频时长太短，请重新选择区间");
            return;
        }

        cutAudio();
    }

    private void onDialogDismissed(DialogInterface dialog) {
        isCutting = false;
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the key-up of Back while a cut runs is handled. lastBackPressTime starts at 0, so
        // the first press shows the hint toast, and a second press within 1000 ms cancels FFmpeg
        // and dismisses the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (isCutting) {
                // 在1秒以内第二次点击，停止异步任务
                long currentTime = System.currentTimeMillis();
                if ((currentTime - lastBackPressTime) > 1000) {
                    lastBackPressTime = currentTime;
                    showShortToast("再返回一次取消处理音频");
                } else {
                    FFmpeg.cancel();
                    isCutting = false;
                    runOnUiThread(() -> dismissProgress());
                }

                // Returning true keeps the dialog's own Back handling from running.
                return true; // true 被消耗
            }
        }

        return false; // false 向下传递
    }

    /**
     * Milliseconds since the epoch of the last Back press that showed the cancel hint; onDialogKey
     * compares the next press against it.
     */
    public long lastBackPressTime;

    private void dismissProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the global statistics callback so it no longer refers to this activity's dialog
        // after destruction.
        Config.enableStatisticsCallback(null);

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (handler != null) {
            handler.removeCallbacks(progressUpdater);
            handler.removeCallbacks(rangeEndChecker);
        }

        handler = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen pauses preview playback; returning does not resume it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    /**
     * The dialog is always made non-cancelable; the cancelable argument only switches it to the
     * horizontal bar style that setProgress in the cut methods draws on.
     */
    public static ProgressDialog createProgressDialog(Context context, String message, boolean cancelable, DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false); // 不可取消

        progressDialog.setOnDismissListener(onDismissListener);

        try {
            Window window = progressDialog.getWindow();
            if (window != null) {
                // A light dim and FLAG_KEEP_SCREEN_ON keep the display awake while the cut runs;
                // any exception here leaves the default window settings.
                window.setDimAmount(0.15f); // 设置背景遮罩，0为无遮罩，1为全黑
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕常亮
            }

        } catch (Exception e) {
        }

        if (cancelable) {
            //ProgressDialog.STYLE_HORIZONTAL  水平进度条
            //ProgressDialog.STYLE_SPINNER   圆形进度条
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        return progressDialog;
    }

    public static void show(View view) {
        // Each of these helpers calls setVisibility only when the current state differs from the
        // target.
        if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view) {
        if (view.getVisibility() != View.INVISIBLE) view.setVisibility(View.INVISIBLE);
    }

    public static void gone(View view) {
        if (view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
    }

    public static void toggleVisibility(View v) {
        // Switches between VISIBLE and GONE; an INVISIBLE view counts as not visible and becomes
        // VISIBLE.
        v.setVisibility(isVisible(v) ? View.GONE : View.VISIBLE);
    }

    public static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

}
