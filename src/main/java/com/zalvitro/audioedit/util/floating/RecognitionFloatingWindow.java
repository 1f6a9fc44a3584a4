/*
 * Runs real-time speech recognition inside an overlay window that can be dragged, resized and
 * collapsed into a small edge-snapping bubble. Pressing play starts a chain: a permission check,
 * then request 98 for temporary credentials, then initAAIClient, then pre-check request 99, and
 * finally toggleRecording, which starts recognition on a background thread. Recognition callbacks
 * post all view work through mainHandler, and slice and segment texts build up in sliceResults and
 * are shown joined. Each recording session buffers PCM in pcmBuffers and writes it to its own
 * file, whose path goes into recordedPaths. Closing with recordings submits request 100; its
 * success runs mergeRecordings, which uses FFmpeg to join the files into a WAV, and then dismiss
 * clears the static instance.
 */
package com.zalvitro.audioedit.util.floating;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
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
import com.zalvitro.audioedit.activity.NewMainActivity;
import com.zalvitro.audioedit.activity.VipPayActivity;
import com.zalvitro.audioedit.activity.realtime.DemoAudioRecordDataSource;
import com.zalvitro.audioedit.activity.realtime.ResultTextActivity;
import com.zalvitro.audioedit.util.AES;
import com.zalvitro.audioedit.util.AudioFileUtil;
import com.zalvitro.audioedit.util.CommonUtil;
import com.zalvitro.audioedit.util.log.Logger;
import com.zalvitro.audioedit.util.network.SealHttpAction;
import com.zalvitro.audioedit.util.network.async.AsyncTaskManager;
import com.zalvitro.audioedit.util.network.async.OnDataListener;
import com.zalvitro.audioedit.util.network.http.HttpException;
import com.zalvitro.audioedit.widgets.Chronometer;
import com.zyq.easypermission.EasyPermission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * As an OnDataListener, the AsyncTaskManager drives it through doInBackground and then onSuccess
 * or onFailure for request codes 98, 99 and 100.
 */
public class RecognitionFloatingWindow implements OnDataListener {

    /**
     * Holds the one live window. getInstance sets it and dismiss clears it, so the next
     * getInstance builds a fresh window.
     */
    public static volatile RecognitionFloatingWindow instance;

    /**
     * Bound in showRecognitionView. On stop, its base is read to compute usageTime.
     */
    public Chronometer recordTimer;

    public final Activity activity;
    /**
     * Told to stop floating in dismiss and then dropped, so the service is stopped at most once
     * per window.
     */
    public FloatingControlService controlService;

    /**
     * The collapsed bubble. It is non-null exactly while the bubble is attached, and
     * toggleFloatingView and animateX both test it for null to decide what to do.
     */
    public View floatingView;
    public final WindowManager windowManager;
    public final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Set to 55% of screen width and 25% of screen height. For example, a 1080x2340 screen gives
     * 594 and 585. These serve as the minimum size while resizing and as the base for the initial
     * size.
     */
    public final int maxWidth;
    public final int maxHeight;
    /**
     * Shared by every snap animation of the bubble.
     */
    public final Interpolator interpolator;

    /**
     * The full recognition window. It stays null until showRecognitionView runs, and
     * toggleFloatingView reads its layout params without a null check.
     */
    public View rootView;
    /**
     * Set by the state listener's start and stop callbacks and cleared by dismiss. While true, the
     * window cannot be collapsed.
     */
    public boolean recognizing = false;

    /**
     * Milliseconds measured from the chronometer when recording stops. Request 100 sends it as a
     * string.
     */
    public long usageTime = 0;

    /**
     * One entry for each recording session, added when the recording starts. It is removed again
     * only if the PCM file cannot be opened. Whether it is empty decides whether close dismisses
     * directly or goes through merging.
     */
    public ArrayList<String> recordedPaths = new ArrayList<>();
    //语音识别
    public LinearLayout parentLayout;
    public ImageView closeButton;
    public ImageView homeButton;
    public ImageView hiddenButton;
    public ImageView playButton;
    public ImageView zoomButton;
    public TextView textView;
    public NestedScrollView scrollView;

    /**
     * Size of the recognition window from before it collapsed, restored when the bubble is tapped
     * away.
     */
    public int savedWidth;
    public int savedHeight;
    /**
     * Edge the bubble snaps to after a drag: 0 or the full screen width.
     */
    public int targetX;
    public int targetY;
    //tencent
    public LinkedHashMap<String, String> sliceResults = new LinkedHashMap<>();
    /**
     * Created by initAAIClient and released in dismiss. startRecognition uses it without a null
     * check, so credentials must be fetched first.
     */
    public AAIClient aaiClient;
    /**
     * Set only by the state listener's start and stop callbacks. The play and close buttons use it
     * to choose between stopping and starting.
     */
    public boolean isRecording = false;
    /**
     * Audio chunks waiting to be written to disk. onAudioData appends to it and onRecordStopped
     * drains it, and both take the list's own monitor.
     */
    public ArrayList<byte[]> pcmBuffers = new ArrayList<byte[]>();
    public String cacheDir = "";
    /**
     * Set when a recording starts and read again when it stops, to rebuild the same path string
     * that was added to recordedPaths. The failure path can then remove it by equality.
     */
    public String pcmFileName = "";
    public FileOutputStream pcmOutputStream;

    /**
     * Both onSuccess and onFailure re-enable the play button, which toggleRecording disables, and
     * they do it through mainHandler because views may be touched only on the main thread.
     */
    public final AudioRecognizeResultListener recognizeResultListener = new AudioRecognizeResultListener() {
        @Override
        public void onSuccess(AudioRecognizeRequest request, String result) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setEnabled(true);
                }
            });
            AAILogger.info("xxx Recognition", "识别结束, onSuccess..");
            AAILogger.info("xxx Recognition", "识别结束, result = " + result);
        }

        @Override
        public void onFailure(AudioRecognizeRequest request, ClientException clientException, ServerException serverException, String response) {
            // Each failure part is logged only when present, since any of the three may be null.
            if (response != null) {
                AAILogger.info("xxx Recognition", "onFailure response.. :" + response);
            }
            if (clientException != null) {
                AAILogger.info("xxx Recognition", "onFailure..:" + clientException);
            }
            if (serverException != null) {
                AAILogger.info("xxx Recognition", "onFailure..:" + serverException);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playButton.setEnabled(true);
                }
            });
        }

        @Override
        public void onSliceSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            //slice 识别结果
            AAILogger.info("xxx Recognition", "分片on slice success..");
            AAILogger.info("xxx Recognition", "分片slice seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info("xxx Recognition", "分片on slice success..   ResultJson =" + result.getResultJson());
            // The key is result.getVoiceId() joined with seq. A repeat of the same key overwrites its text
            // in place instead of adding a line. For example, "v1_0" -> "你" and then "v1_0" ->
            // "你好" leaves only "你好".
            sliceResults.put(result.getVoiceId() + "_" + seq, result.getText());
            // The whole text is rebuilt from every stored entry on each update, so the display
            // always shows all slices in the order of their first arrival.
            String msg = joinResultValues(sliceResults);
            AAILogger.info("xxx Recognition", "分片slice msg=" + msg);
            postShowText(msg);
        }

        @Override
        public void onSegmentSuccess(AudioRecognizeRequest request, AudioRecognizeResult result, int seq) {
            //segment 识别结果
            AAILogger.info("xxx Recognition", "语音流on segment success");
            AAILogger.info("xxx Recognition", "语音流segment seq =" + seq + "voiceid =" + result.getVoiceId() + "result = " + result.getText() + "startTime =" + result.getStartTime() + "endTime = " + result.getEndTime());
            AAILogger.info("xxx Recognition", "语音流segment success..   ResultJson =" + result.getResultJson());
            // Segments use the same key scheme as slices, so a segment with the same voice id and
            // seq replaces the slice text under that key.
            sliceResults.put(result.getVoiceId() + "_" + seq, result.getText());
            String msg = joinResultValues(sliceResults);
            AAILogger.info("xxx Recognition", "语音流segment msg=" + msg);
            postShowText(msg);
        }
    };

    /**
     * Must run on the main thread, which is why callers reach it through postShowText. Scrolling
     * to the bottom keeps the newest text in view.
     */
    private void showResultText(String text) {
        textView.setText(text);
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * While recording, only a toast is shown. With no saved recordings, the window is dismissed
     * and the main screen is opened. Otherwise request 100 is sent, and the merge runs from its
     * success callback.
     */
    private void onCloseClick(View v) {
        if (isRecording) {
            Toast.makeText(activity, "请先停止语音识别", 0).show();
        } else {
            if (recordedPaths.isEmpty()) {
                dismiss();
                Intent intent = new Intent(activity, NewMainActivity.class);
                activity.startActivity(intent);
            } else {
                requestTask(100);
            }
        }
    }

    private void onHomeClick(View v) {
        Intent intent = new Intent(activity, NewMainActivity.class);
        activity.startActivity(intent);
    }

    private void onHiddenClick(View v) {
        toggleFloatingView();
    }

    /**
     * Stopping goes straight to toggleRecording. Starting always passes through the permission and
     * credential chain, so a fresh client is built before each session.
     */
    private void onPlayClick(View v) {
        if (isRecording) {
            toggleRecording();
        } else {
            checkPermissionAndStart();
        }
    }

    /**
     * Reports recording start and stop. It keeps isRecording and recognizing in step and swaps the
     * play icon on the main thread.
     */
    public final AudioRecognizeStateListener recognizeStateListener = new AudioRecognizeStateListener() {
        @Override
        public void onStartRecord(AudioRecognizeRequest request) {
            isRecording = true;
            AAILogger.info("xxx Recognition", "onStartRecord..");
            recognizing = true;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "语音识别已开启", 1).show();
                    // Re-enables the button that toggleRecording disabled before starting.
                    playButton.setEnabled(true);
                    playButton.setImageResource(R.drawable.ic_pause_arrow_fill);
                }
            });
        }

        @Override
        public void onNextAudioData(short[] bytesBuffer, int voiceFormat) {
        }

        @Override
        public void onStopRecord(AudioRecognizeRequest request) {
            AAILogger.info("xxx Recognition", "onStopRecord..");
            // Both flags are cleared here, which lets the window collapse and makes the next play
            // press start a new session.
            isRecording = false;
            recognizing = false;
            mainHandler.post(() -> showRecognitionClosed());
        }

        @Override
        public void onVoiceVolume(AudioRecognizeRequest request, int audioVolume) {
        }

        @Override
        public void onSilentDetectTimeOut() {
        }

        private void showRecognitionClosed() {
            playButton.setImageResource(R.drawable.ic_play_arrow_fill);
            Toast.makeText(activity, "语音识别已关闭", 1).show();
        }
    };

    /**
     * The null check makes a stop harmless when no client has been created yet.
     */
    private void stopClient() {
        if (aaiClient != null) {
            aaiClient.stopAudioRecognize();
        }
    }

    /**
     * Called on a new thread from toggleRecording. The results arrive through the two listener
     * fields.
     */
    private void startRecognition(AudioRecognizeRequest request, AudioRecognizeConfiguration configuration) {
        aaiClient.startAudioRecognize(request, recognizeResultListener, recognizeStateListener, configuration);
    }

    /**
     * Double-checked locking on the class. Once an instance exists, the arguments of later calls
     * are ignored and the existing window is returned. The toast branch is reached only when
     * another thread created the instance between the unlocked check and the lock.
     */
    public static RecognitionFloatingWindow getInstance(Activity activity, FloatingControlService controlService) {
        if (instance == null) {
            synchronized (RecognitionFloatingWindow.class) {
                if (instance == null) {
                    instance = new RecognitionFloatingWindow(activity, controlService);
                } else {
                    if (instance.rootView != null) {
                        Toast.makeText(activity, "已经开启了一个悬浮窗了", 1).show();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Reads the display metrics once, so the size limits and snap edges stay fixed for the life of
     * this instance.
     */
    public RecognitionFloatingWindow(Activity activity, FloatingControlService controlService) {
        this.activity = activity;
        this.controlService = controlService;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        maxWidth = (int) (displayMetrics.widthPixels * 0.55);
        maxHeight = (int) (displayMetrics.heightPixels * 0.25);
        interpolator = new DecelerateInterpolator();
    }

    /**
     * Acts as a toggle: if the bubble already exists, it is removed and nothing new is added. A
     * new bubble starts at the right edge, halfway down the screen, with top-start gravity.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void showFloatingView() {
        if (windowManager == null) return;
        if (floatingView != null) {
            removeFloatingView();
            return;
        }
        floatingView = LayoutInflater.from(activity).inflate(R.layout.floating_show, null);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the overlay reach windows behind it.
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, and earlier
        // versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = displayMetrics.widthPixels;
        layoutParams.y = displayMetrics.heightPixels / 2;
        windowManager.addView(floatingView, layoutParams);
        // Tells a tap from a drag. A drag moves the window with the finger and then snaps it to
        // the nearest side edge, while a tap expands the recognition window.
        floatingView.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;
            float downX, downY;
            float deltaX, deltaY;

            long downTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取初始位置
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        downX = lastX;
                        downY = lastY;

                        // The press time, used together with the total movement to tell a tap from
                        // a drag.
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算手指移动了多少
                        float currentX = event.getRawX();
                        float currentY = event.getRawY();
                        // Moves by the change since the previous event rather than since the
                        // press, so the offsets build up smoothly across the gesture.
                        deltaX = currentX - lastX;
                        deltaY = currentY - lastY;
                        // 更新View状态
                        layoutParams.x += (int) deltaX;
                        layoutParams.y += (int) deltaY;
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        // 记录当前位置
                        lastX = currentX;
                        lastY = currentY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // downX and downY are reused here to hold the total movement from press to
                        // release.
                        downX = event.getRawX() - downX;
                        downY = event.getRawY() - downY;

                        long consume = System.currentTimeMillis() - downTime;
                        // 判断是点击还是移动
                        if (consume < 1000 && Math.abs(downX) < 1 && Math.abs(downY) < 1) {
                            // 点击
                            toggleFloatingView();
                        } else {
                            // 移动
                            if (layoutParams.x <= displayMetrics.widthPixels / 2) {
                                targetX = 0;
                            } else {
                                targetX = displayMetrics.widthPixels;
                            }
                            targetY = layoutParams.y;
                            // Animates x only, over 200 ms, so the bubble keeps its vertical
                            // position.
                            ValueAnimator animatorX = ValueAnimator.ofInt(layoutParams.x, targetX).setDuration(200);
                            animatorX.setInterpolator(interpolator);
                            animatorX.addUpdateListener(animator -> animateX(layoutParams, animator));
                            animatorX.start();
                        }
                        // 处理粘附动画
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of the gesture coming to this
                // listener.
                return true;
            }

            // Cancels the animation if the bubble was removed partway through, because
            // updateViewLayout needs a view that is still attached.
            private void animateX(WindowManager.LayoutParams params, ValueAnimator animator) {
                if (floatingView != null) {
                    params.x = (int) animator.getAnimatedValue();
                    windowManager.updateViewLayout(floatingView, params);
                } else {
                    animator.cancel();
                }
            }
        });
    }

    /**
     * Disables play until a callback re-enables it, so repeated taps cannot start or stop twice.
     * Stopping measures usageTime, halts the timer and stops the client on a worker thread.
     * Starting runs the timer, builds a data source that captures PCM, and starts recognition on a
     * new thread.
     */
    public void toggleRecording() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                playButton.setEnabled(false);
            }
        });
        if (isRecording) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Elapsed time is taken as the absolute gap between the chronometer base and
                    // now. For example, a base of 10000 and a current time of 75000 give 65000 ms.
                    usageTime = Math.abs(recordTimer.getBase() - SystemClock.elapsedRealtime());
                    Logger.logMessage("xxx", "悬浮窗识别使用时间==>" + usageTime);
                    recordTimer.setStarted(false);
                }
            });
            new Thread(() -> stopClient()
            ).start();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    recordTimer.setStarted(true);
                }
            });
            AudioRecognizeRequest.Builder requestBuilder = new AudioRecognizeRequest.Builder();
            // The status listener attached next captures the raw audio alongside recognition, so
            // each session also leaves a PCM file.
            DemoAudioRecordDataSource source = new DemoAudioRecordDataSource(false);
            source.setStatusListener(new DemoAudioRecordDataSource.OnAudioStatusUpdateListener() {
                @Override
                public void onRecordStarted() {

                    // Each session gets a new timestamped name. The path is recorded now, although
                    // bytes are written only when the recording stops.
                    cacheDir = activity.getExternalFilesDir(ZZApplication.externalDirName).getAbsolutePath();
                    pcmFileName = "recog" + System.currentTimeMillis() + ".pcm";
                    recordedPaths.add(cacheDir + "/" + pcmFileName);
                }

                @Override
                public void onRecordStopped() {
                    String pcmFilePath = cacheDir + "/" + pcmFileName;
                    File pcmFile = new File(pcmFilePath);
                    // Removes any file already at this path before the buffers are written.
                    if (pcmFile.exists()) {
                        pcmFile.delete();
                    }
                    //录音结束时创建fileOutputStream并取出所有buffer
                    try {
                        pcmOutputStream = new FileOutputStream(pcmFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        pcmOutputStream = null;
                        synchronized (pcmBuffers) {
                            pcmBuffers.clear();
                        }
                        recordedPaths.remove(pcmFilePath);
                        return;
                    }
                    // Drains one chunk at a time and holds the lock only while taking it off the
                    // list, so onAudioData can keep appending during the slow disk writes. The
                    // inner size check covers a list emptied between the two checks.
                    while (pcmBuffers.size() > 0) {
                        byte[] bs = null;
                        synchronized (pcmBuffers) {
                            if (pcmBuffers.size() > 0) {
                                bs = pcmBuffers.get(0);
                                pcmBuffers.remove(0);
                            }
                        }
                        if (bs != null) {
                            try {
                                pcmOutputStream.write(bs);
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

                @Override
                public void onAudioData(int dateLen, short[] buf, int bufSize) {
                    if (dateLen >= 0) {
                        synchronized (pcmBuffers) {
                            //此buffer是每次录音取出的，pcmBuffers是保存所有buffer的
                            byte[] bs = new byte[dateLen * 2];//short占2字节，乘以2还原
                            byte[] b;
                            for (int i = 0; i < dateLen; i++) {
                                b = shortToBytes(buf[i]);
                                bs[i * 2] = b[0];
                                bs[i * 2 + 1] = b[1];
                            }
                            pcmBuffers.add(bs);
                        }
                    }
                }
            });
            // The engine model names 16k, which matches the 16000 Hz rate that mergeRecordings
            // assumes when it reads the PCM files.
            requestBuilder.pcmAudioDataSource(source);
            requestBuilder.setEngineModelType("16k_zh");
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
            configBuilder.minVolumeCallbackTime(80);
            configBuilder.isCompress(false);
            final AudioRecognizeConfiguration configuration = configBuilder.build();
            // Started off the main thread. The state listener's onStartRecord then flips the flags
            // and the icon.
            new Thread(() -> startRecognition(request, configuration)).start();
        }
    }

    /**
     * Little-endian split, matching the s16le format given to FFmpeg. For example, 0x1234 gives
     * {0x34, 0x12} and -1 gives {0xFF, 0xFF}, because the right shift keeps the sign bits.
     */
    public byte[] shortToBytes(short myShort) {
        byte[] ret = new byte[2];
        for (int i = 0; i < 2; i++) {
            ret[i] = (byte) (myShort & 0xff);
            myShort >>= 8;
        }
        return ret;
    }

    /**
     * Sets connect and write timeouts on the static ClientConfiguration, then releases any earlier
     * client so each credential fetch builds a new one. onSuccess passes the temporary token in
     * the appKey position.
     */
    public void initAAIClient(String appKey, String secretId, String secretKey) {
        ClientConfiguration.setAudioRecognizeConnectTimeout(3000);
        ClientConfiguration.setAudioRecognizeWriteTimeout(5000);
        try {
            if (aaiClient != null) {
                aaiClient.release();
                aaiClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (aaiClient == null) {
            aaiClient = new AAIClient(activity, Integer.parseInt("0"), 0, secretId, secretKey, appKey);
        }
    }

    public long totalDuration = 0;

    /**
     * Builds an FFmpeg command that reads each PCM file as raw s16le, 16000 Hz mono, and writes a
     * timestamped .wav file. On success, it deletes the sources, opens the result screen with the
     * file path and the shown text, and dismisses.
     */
    @SuppressLint("StaticFieldLeak")
    public void mergeRecordings() {
        String command;
        StringBuilder command_builder = new StringBuilder();
        String videoName = "merge" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String videoPath = AudioFileUtil.buildOutputPath(activity, videoName, ".wav");

        File video = new File(videoPath);
        if (recordedPaths.isEmpty()) {
            Toast.makeText(activity, "没有可保存的录音", 0).show();
        } else {
            int size = recordedPaths.size();
            if (size == 1) {
                totalDuration += CommonUtil.getAudioDuration(recordedPaths.get(0));
                // A single input is passed straight to the .wav output with -c copy, so no filter
                // is needed.
                command_builder.append("-f s16le -ar 16000 -ac 1 -i " + recordedPaths.get(0) + " -c copy -y " + video.getAbsolutePath());
            } else {
                StringBuilder str_builder = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    command_builder.append(" -f s16le -ar 16000 -ac 1 -i " + recordedPaths.get(i));
                    // Builds the concat input list. With two files the filter becomes
                    // "[0:a][1:a]concat=n=2:v=0:a=1[a]", giving audio only and no video.
                    str_builder.append("[" + i + ":a]");
                    totalDuration += CommonUtil.getAudioDuration(recordedPaths.get(i));
                }
                // The thread count passed to FFmpeg equals the number of available processors.
                int threadNum = Runtime.getRuntime().availableProcessors();
                command_builder.append(" -filter_complex \"" + str_builder.toString() + "concat=n=" + size + ":v=0:a=1[a]\" -map \"[a]\"  -threads " + threadNum + " -y " + video.getAbsolutePath());
            }
            command = command_builder.toString();
            Logger.logMessage("xxx", "cmd==>" + command_builder);
            FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    // The FFmpeg callback posts back to the main thread, because the branches
                    // start activities, show toasts and read textView.
                    mainHandler.post(() -> {
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            // The source files are deleted only after a successful run, so a
                            // failed merge leaves them and recordedPaths as they were for another
                            // try.
                            AudioFileUtil.deleteFiles(recordedPaths);
                            recordedPaths.clear();
                            Intent intent = new Intent(activity, ResultTextActivity.class);
                            intent.putExtra("audioFilePath", video.getAbsolutePath());
                            intent.putExtra("audioText", textView.getText().toString());
                            activity.startActivity(intent);
                            dismiss();
                        } else if (returnCode == 255) {
                            Toast.makeText(activity, "取消处理", 0).show();
                        } else {
                            Toast.makeText(activity, "视频处理失败", 0).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes both windows, stops the service and releases the client. The finally block clears
     * the static instance and resets totalDuration even if a removal throws.
     */
    public void dismiss() {
        try {
            if (windowManager == null) return;
            if (rootView != null) {
                windowManager.removeView(rootView);
                rootView = null;
            }
            removeFloatingView();
            recognizing = false;
            if (controlService != null) {
                controlService.stopFloating(true);
                controlService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            instance = null;
            mainHandler = null;
            totalDuration = 0;
            if (aaiClient != null) {
                aaiClient.release();
            }
        }
    }

    /**
     * Swallows exceptions from removeView, so it can be called whether or not the bubble is
     * attached.
     */
    public final void removeFloatingView() {
        try {
            if (windowManager == null) return;
            if (floatingView != null) {
                windowManager.removeView(floatingView);
                floatingView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes for the credential fetch and the pre-start check. Code 100 is used directly
     * for the usage submission.
     */
    private static final int REQUEST_CODE_RECORD_FLOATING = 98;
    private static final int REQUEST_CODE_BEFORE_RECORD_FLOATING = 99;

    /**
     * Both are created in showRecognitionView. Until then, requestTask does nothing.
     */
    public AsyncTaskManager taskManager;
    public SealHttpAction httpAction;

    public void requestTask(int taskId) {
        if (taskManager != null) {
            taskManager.request(taskId, this);
        }
    }

    /**
     * Cannot be dismissed by back or outside taps. The positive button opens the payment screen,
     * and the negative button only closes the dialog.
     */
    public final void showVipDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton("去开通", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, VipPayActivity.class);
                activity.startActivity(intent);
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
     * Without RECORD_AUDIO, the permission window is shown and handed this instance. Otherwise the
     * credential request begins the start chain.
     */
    public void checkPermissionAndStart() {
        if (!EasyPermission.build().hasPermission("android.permission.RECORD_AUDIO")) {
            PermissionWindow.getInstance(activity, this).showPermissionWindow();
        } else {
            requestTask(REQUEST_CODE_RECORD_FLOATING);
        }
    }

    /**
     * Collapsing shows the bubble and shrinks the recognition window to 0x0 and fully transparent,
     * after saving its size. Expanding removes the bubble and restores the size. The main window
     * stays attached throughout, so its text and timer keep their state.
     */
    public void toggleFloatingView() {
        if (recognizing) {
            Toast.makeText(activity, "正在进行语音识别", 0).show();
        } else {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) rootView.getLayoutParams();
            if (floatingView == null) {
                showFloatingView();
                layoutParams.alpha = 0;
                savedWidth = layoutParams.width;
                savedHeight = layoutParams.height;
                layoutParams.width = 0;
                layoutParams.height = 0;
            } else {
                removeFloatingView();
                layoutParams.alpha = 1;
                layoutParams.width = savedWidth;
                layoutParams.height = savedHeight;
            }
            windowManager.updateViewLayout(rootView, layoutParams);
        }
    }

    //展示内容
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public final void postShowText(String msg) {
        mainHandler.post(() -> showResultText(msg));
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        switch (requestCode) {
            case REQUEST_CODE_RECORD_FLOATING:
                return httpAction.getTencentFederationToken();
            case REQUEST_CODE_BEFORE_RECORD_FLOATING:
                return httpAction.checkBeforeAsrRealtime();
            case 100:
                String duration = String.valueOf(usageTime);
                return httpAction.asrRealtimeResultSubmit(duration);
        }
        return null;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        if (result != null) {
            switch (requestCode) {
                case REQUEST_CODE_RECORD_FLOATING:
                    try {
                        String str = (String) result;
                        JSONObject statusObject = new JSONObject(str);
                        int code = statusObject.getInt("code");
                        String message = statusObject.getString("message");
                        if (code == 200) {
                            String info = statusObject.getString("data");
                            try {
                                // If decryption throws, the original data string is parsed as JSON
                                // instead.
                                info = AES.decrypt(info, "YOUR_AES_KEY_16B");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JSONObject infoObject = new JSONObject(info);
                            // A response without Credentials ends the chain silently.
                            if (infoObject.has("Credentials")) {
                                JSONObject creObject = infoObject.getJSONObject("Credentials");
                                String token = creObject.getString("Token");
                                String secretId = creObject.getString("TmpSecretId");
                                String secretKey = creObject.getString("TmpSecretKey");
                                initAAIClient(token, secretId, secretKey);
                                requestTask(REQUEST_CODE_BEFORE_RECORD_FLOATING);
                            }
                        } else if (code == 356 || code == 359 || code == 358) {
                            showVipDialog(message);
                        } else {
                            Toast.makeText(activity, message, 0).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_CODE_BEFORE_RECORD_FLOATING:
                    try {
                        String str = (String) result;
                        JSONObject statusObject = new JSONObject(str);
                        int code = statusObject.getInt("code");
                        String message = statusObject.getString("message");
                        if (code == 200) {
                            toggleRecording();
                        } else if (code == 356 || code == 359 || code == 358) {
                            showVipDialog(message);
                        } else {
                            Toast.makeText(activity, message, 0).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 100:
                    // The merge starts before the response body is parsed, so a malformed body
                    // still leads to the merge.
                    mergeRecordings();
                    try {
                        String str = (String) result;
                        JSONObject statusObject = new JSONObject(str);
                        int code = statusObject.getInt("code");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        Toast.makeText(activity, R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
    }

    /**
     * Appends each value followed by CRLF in map iteration order. For example,
     * {"v1_0":"你好","v1_1":"世界"} gives "你好\r\n世界\r\n", and an empty map gives "".
     */
    public final String joinResultValues(Map<String, String> resultMap) {
        StringBuffer sb = new StringBuffer();
        Iterator iterator = resultMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry) iterator.next();
            sb.append(((String) entry.getValue()) + "\r\n");
        }

        return sb.toString();
    }

    //语音识别悬浮窗

    @SuppressLint("ClickableViewAccessibility")
    public void showRecognitionView() {
        if (windowManager == null) return;
        rootView = LayoutInflater.from(activity).inflate(R.layout.floating_recog, null);
        taskManager = AsyncTaskManager.getInstance(activity.getApplicationContext());
        httpAction = new SealHttpAction(activity);

        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.width = (int) (maxWidth * 1.5);
        layoutParams.height = (int) (maxHeight * 1.8);
        layoutParams.gravity = Gravity.CENTER;
        windowManager.addView(rootView, layoutParams);
        // Sets the background alpha to 130 out of 255, leaving the background about half
        // see-through.
        rootView.getBackground().setAlpha(130);
        //移动处理
        rootView.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;
            float deltaX, deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取初始位置
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算手指移动了多少
                        float currentX = event.getRawX();
                        float currentY = event.getRawY();
                        deltaX = currentX - lastX;
                        deltaY = currentY - lastY;
                        layoutParams.x += (int) deltaX;
                        layoutParams.y += (int) deltaY;
                        windowManager.updateViewLayout(rootView, layoutParams);
                        // 记录当前位置
                        lastX = currentX;
                        lastY = currentY;
                        break;
                }
                return true;
            }
        });
        parentLayout = (LinearLayout) rootView.findViewById(R.id.ll_parent);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        homeButton = (ImageView) rootView.findViewById(R.id.iv_home);
        hiddenButton = (ImageView) rootView.findViewById(R.id.iv_hidden);
        playButton = (ImageView) rootView.findViewById(R.id.iv_play);
        zoomButton = (ImageView) rootView.findViewById(R.id.iv_zoom);
        recordTimer = (Chronometer) rootView.findViewById(R.id.chronometer_record_time);

        FrameLayout frameLayout = rootView.findViewById(R.id.frame_text);
        scrollView = rootView.findViewById(R.id.scroll_view);
        textView = rootView.findViewById(R.id.tvText);
        closeButton.setOnClickListener((v) -> onCloseClick(v));
        homeButton.setOnClickListener((v) -> onHomeClick(v));
        hiddenButton.setOnClickListener((v) -> onHiddenClick(v));
        //拖动处理
        zoomButton.setOnTouchListener(new View.OnTouchListener() {
            float lastX, lastY;

            // Captured once when the listener is created and then changed in place on each move.
            final ViewGroup.LayoutParams parentParams = parentLayout.getLayoutParams();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取初始位置
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 计算手指移动了多少
                        float currentX = event.getRawX();
                        float currentY = event.getRawY();
                        float deltaX = currentX - lastX;
                        float deltaY = currentY - lastY;
                        //设置悬浮窗改变后的宽,高
                        int width = (int) (layoutParams.width * (1 + deltaX / layoutParams.width));
                        int height = (int) (layoutParams.height * (1 + deltaY / layoutParams.height));
                        // Limited first by the space to the right of the offset, then clamped
                        // between maxWidth and the screen width. On a 1080 px screen, a request of
                        // 500 rises to 594.
                        int windowWidth = Math.min(width, displayMetrics.widthPixels - layoutParams.x);
                        if (windowWidth < maxWidth) {
                            windowWidth = maxWidth;
                        } else if (windowWidth > displayMetrics.widthPixels) {
                            windowWidth = displayMetrics.widthPixels;
                        }
                        int windowHeight = Math.min(height, displayMetrics.heightPixels - layoutParams.y);
                        if (windowHeight < maxHeight) {
                            windowHeight = maxHeight;
                        } else if (windowHeight > displayMetrics.heightPixels) {
                            windowHeight = displayMetrics.heightPixels;
                        }
                        // With CENTER gravity, the window grows around its center rather than only
                        // toward the finger.
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.width = windowWidth;
                        layoutParams.height = windowHeight;
                        windowManager.updateViewLayout(rootView, layoutParams);
                        //设置父视图宽、高
                        parentParams.width = windowWidth;
                        parentParams.height = windowHeight;
                        parentLayout.setLayoutParams(parentParams);
                        // 记录当前位置
                        lastX = currentX;
                        lastY = currentY;
                        break;
                }
                return false;
            }
        });
        //开始
        playButton.setOnClickListener((v) -> onPlayClick(v));
    }
}
