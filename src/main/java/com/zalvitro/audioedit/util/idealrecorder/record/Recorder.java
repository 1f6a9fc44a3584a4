/*
 * Captures PCM on its own thread in fixed-size chunks and hands each chunk to a RecorderCallback.
 * startRecording2 asks the callback for permission, builds the AudioRecord through
 * initAudioRecord, then runs recordRunnable on a new thread. The runnable restarts recording,
 * discards two buffers and reads until the volatile recording flag is cleared, then releases the
 * recorder and reports completion. stopRecording clears the flag and joins the thread. Failures
 * reach onError as 0 for an exception, 1 for a short read and 3 for a recorder that could not be
 * initialized or started.
 */
package com.zalvitro.audioedit.util.idealrecorder.record;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.zalvitro.audioedit.util.idealrecorder.IdealRecorder;

public class Recorder {
    public AudioRecord audioRecord = null;
    /**
     * Volatile so the worker loop sees a stop request written by stopRecording on another thread.
     */
    public volatile boolean recording = false;
    public Thread recordThread = null;
    public IdealRecorder.RecordConfig config;
    /**
     * The same array is refilled and passed on every onAudioData call, so data kept after the
     * callback returns is overwritten by the next read.
     */
    public short[] audioBuffer;
    public int bufferSizeInBytes;
    public RecorderCallback callback;
    public Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            // Restart recording on the freshly initialized AudioRecord
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    audioRecord.stop();
                    audioRecord.startRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(0);
                    audioRecord = null;
                }
            }

            // Recording did not actually start
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                notifyError(3);
                audioRecord = null;
            }

            // Discards the first two buffers; a null recorder here clears recording so the read
            // loop below is skipped.
            int i = 0;
            while (i < 2) {
                if (audioRecord == null) {
                    recording = false;
                    break;
                }
                audioRecord.read(audioBuffer, 0, audioBuffer.length); // clear buffer
                i++;
            }

            while (recording) {
                int readSize = 0;
                try {
                    readSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                } catch (Exception e) {
                    recording = false;
                    notifyError(0);
                }
                // Only exactly full buffers are delivered. A short or negative read, or the 0 left
                // by an exception that has already sent error 0, reports error 1 and ends the
                // loop.
                if (readSize == audioBuffer.length) {
                    callback.onAudioData(audioBuffer);
                } else {
                    notifyError(1);
                    recording=false;
                }
            }

            // Runs on the worker thread, so onRecordingFinished arrives there after the release.
            releaseAudioRecord();
            onRecordingFinished();
        }
    };

    public Recorder(IdealRecorder.RecordConfig config, RecorderCallback callback) {
        super();
        this.callback = callback;
        this.config = config;
    }

    public final void notifyError(int errorCode) {
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    public void setConfig(IdealRecorder.RecordConfig config) {
        this.config = config;
    }

    /**
     * recording is set before the thread starts so its loop will run; every failure path resets
     * it. If start is refused, the AudioRecord built by initAudioRecord is released.
     */
    public boolean startRecording2() {
        this.recording = true;
        synchronized (this) {
            // The record check runs before any AudioRecord is built, so a refusal here allocates
            // nothing.
            if (!isRecordAllowed()) {
                this.recording = false;
                return false;
            }
            if (!initAudioRecord()) {
                this.recording = false;
                return false;
            }
            if (isStartAllowed()) {
                recordThread = new Thread(recordRunnable);
                recordThread.start();
                return true;
            }
            releaseAudioRecord();
        }
        this.recording = false;
        return false;

    }

    /**
     * Blocks until the worker has released the recorder and called onRecordingFinished. Called on
     * the worker thread itself, such as from onAudioData, join would wait on the current thread
     * and never return.
     */
    public void stopRecording() {
        this.recording = false;

        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        recordThread = null;
    }

    /**
     * Drops the thread reference without joining it or releasing the recorder; a running worker
     * still stops at its next loop check and releases the recorder itself.
     */
    public void resetState() {
        synchronized (this) {
            this.recordThread = null;
            this.recording = false;
        }
    }

    /**
     * Exceptions from stop or release are swallowed and the field is nulled anyway, so both the
     * worker and the start path can call this.
     */
    public final void releaseAudioRecord() {
        synchronized (this) {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                    audioRecord.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                audioRecord = null;
            }
        }
    }


    public final boolean initAudioRecord() {
        synchronized (this) {
            try {
                // Without a callback no recorder is built, so a Recorder created with a null
                // callback can never start.
                if (callback == null) {
                    return false;
                }

                if (config == null) {
                    return false;
                }

                // Calculate sample size
                int nSample = config.getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8;
                int nChannel = config.getChannelConfig() == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;

                int mSource = config.getAudioSource();
                int mSampleRate = config.getSampleRate();
                int mChannel = config.getChannelConfig();
                int mFormat = config.getAudioFormat();

                // At 16000 Hz, 16-bit mono: 16000*100/1000 = 1600, *2 = 3200, *16 = 51200, *1 =
                // 51200, /8 = 6400 bytes.
                int bufferSize = mSampleRate * 100 / 1000 * 2 * nSample * nChannel / 8; // 100ms's audio data
                bufferSizeInBytes = bufferSize;

                // Same case: (1600*16/8)*1/2 = 1600 shorts, which is 100 ms of samples; stereo
                // gives 3200.
                audioBuffer = new short[(mSampleRate * 100 / 1000 * nSample / 8) * nChannel / 2];

                // Check buffer size
                String message = "buffersize = " + bufferSizeInBytes;

                int miniBuffer = AudioRecord.getMinBufferSize(mSampleRate, mChannel, mFormat);
                // The buffer is only raised to the platform minimum, never lowered.
                if (bufferSizeInBytes < miniBuffer) {
                    bufferSizeInBytes = miniBuffer;
                    message = "Increasing buffer size to " + Integer.toString(bufferSizeInBytes);
                }

                if (audioRecord != null) {
                    releaseAudioRecord();
                }

                //init AudioRecord
                audioRecord = new AudioRecord(mSource, mSampleRate, mChannel, mFormat, bufferSizeInBytes);
                // Check state
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                    audioRecord = null;
                    notifyError(3);
                    throw new Exception("AudioRecord initialization failed");
                }
            } catch (Throwable t) {
                String message = null;
                if (t.getMessage() != null) {
                    message = this.getClass().getName() + t.getMessage();
                } else {
                    message = this.getClass().getName() + "Unknown error occured while initializing recording";
                }
                return false;
            }

            return true;
        }
    }

    public final boolean isStartAllowed() {
        boolean result = true;
        if (callback != null) {
            result = callback.checkStartAllowed();
        }

        return result;
    }

    public final boolean isRecordAllowed() {
        boolean result = true;
        if (callback != null) {
            result = callback.checkRecordAllowed();
        }
        return result;
    }

    public final void onRecordingFinished() {
        if (callback != null) {
            callback.onRecordingFinished();
        }
    }
}
