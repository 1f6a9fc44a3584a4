/*
 * Handles the SDK's recording-state callbacks for RealtimeActivity. It sets and clears the
 * activity's recognizing flag, resets the result text, and posts state, button and volume changes
 * to the activity's mainHandler. When the activity's saveAudio is set, samples are written to a
 * cache file on a single-thread executor. Tasks run in the order they were queued, so every write
 * queued by onNextAudioData finishes before the close and conversion queued by onStopRecord.
 * onStartRecord must run first, because it creates the executor and opens the stream.
 */
package com.zalvitro.audioedit.activity.realtime;

import android.os.Environment;

import com.tencent.aai.audio.utils.WavCache;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.log.AAILogger;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.zalvitro.audioedit.R;

import java.io.DataOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音识别相关请求的状态监听器.
 */
public class RecordStateListener implements AudioRecognizeStateListener {
    public final RealtimeActivity activity;
    /**
     * Stream of the current cache file, replaced on each start. Queued tasks capture the value
     * current when they were queued.
     */
    public DataOutputStream cacheStream;
    public String cacheFileName;
    public String cacheDirPath;
    //异步任务, 保存音频文件
    public ExecutorService executor;

    public RecordStateListener(RealtimeActivity activity) {
        this.activity = activity;
        cacheFileName = null;
        cacheDirPath = null;
    }

    /**
     * Runs when recording starts. It clears the stored results and the shown text and sets
     * recognizing so the next click stops. When saveAudio is set, it opens a new file in
     * tencent_audio_sdk_cache on external storage, named by the current milliseconds plus ".pcm".
     */
    @Override
    public void onStartRecord(AudioRecognizeRequest request) {
        // Clearing the map before the first result of this run keeps earlier runs' text out of the
        // joined display.
        activity.resultMap.clear();
        activity.updateResultText("");
        activity.recognizing = true;
        AAILogger.info(activity.tag, "onStartRecord..");
        activity.mainHandler.post(() -> showStartedUi());
        if (activity.saveAudio) {
            // The executor is created once and reused by later runs.
            if (executor == null)
                executor = Executors.newSingleThreadExecutor();
            cacheDirPath = Environment.getExternalStorageDirectory().toString()
                    + "/tencent_audio_sdk_cache";
            // Named by the current time in milliseconds, so each run gets its own file.
            cacheFileName = System.currentTimeMillis() + ".pcm";
            cacheStream = WavCache.creatPmcFileByPath(cacheDirPath, cacheFileName);
        }
    }

    @Override
    public void onNextAudioData(final short[] data, final int size) {
        if (activity.saveAudio) {
            // Captured now, so a write queued before a restart still goes to the file it was meant
            // for.
            final DataOutputStream stream = cacheStream;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    WavCache.savePcmData(stream, data, size);
                }
            });
        }
    }

    @Override
    public void onStopRecord(AudioRecognizeRequest request) {
        AAILogger.info(activity.tag, "onStopRecord..");
        // Clearing the flag makes the next click start a new run. The posted UI update leaves the
        // button's enabled state alone; the result listener restores it.
        activity.recognizing = false;
        activity.mainHandler.post(() -> showStoppedUi());
        if (activity.saveAudio) {
            // The close and conversion are queued behind every pending write on the same thread,
            // so the file is complete before it is converted.
            final DataOutputStream stream = cacheStream;
            final String dirPath = cacheDirPath;
            final String fileName = cacheFileName;
            executor.execute(() -> saveCacheFile(stream, dirPath, fileName));
        }
    }

    @Override
    public void onVoiceVolume(AudioRecognizeRequest request, final int volume) {
        AAILogger.info(activity.tag, "onVoiceVolume..");
        activity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows the volume value appended to the localized volume label.
                activity.volumeText.setText(activity.getString(R.string.volume) + volume);
            }
        });
    }

    @Override
    public void onSilentDetectTimeOut() {
        // 无需处理
    }

    private void showStartedUi() {
        activity.stateText.setText(activity.getString(R.string.start_record));
        // The button disabled on click is enabled here and switched to the stop icon.
        activity.startStopButton.setEnabled(true);
        activity.startStopButton.setImageResource(R.drawable.ic_stop_play);
    }

    private void showStoppedUi() {
        activity.stateText.setText(activity.getString(R.string.end_record));
        activity.startStopButton.setImageResource(R.drawable.ic_start_play);
    }

    private void saveCacheFile(DataOutputStream stream, String dirPath, String fileName) {
        // The stream is closed before conversion, which flushes any buffered data to the file.
        WavCache.closeDataOutputStream(stream);
        WavCache.makePCMFileToWAVFile(dirPath, fileName);
    }
}
