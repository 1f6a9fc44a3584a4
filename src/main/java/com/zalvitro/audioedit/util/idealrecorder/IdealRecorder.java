/*
 * Records 16-bit PCM through Recorder into a WAV file, using a lazily created singleton that is
 * configured by setters before start. start builds a Session, which opens the file and writes a
 * zeroed 44-byte placeholder header, and hands it to a new Recorder as its callback. On the
 * recording thread the Session appends each buffer, counts data bytes, derives a volume level and
 * enforces maxRecordTime by clearing recorder.recording. When recording ends it rewrites the
 * header with the final sizes. Every listener callback is posted to the main-looper handler.
 */
package com.zalvitro.audioedit.util.idealrecorder;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;

import com.zalvitro.audioedit.util.idealrecorder.record.Recorder;
import com.zalvitro.audioedit.util.idealrecorder.record.RecorderCallback;
import com.zalvitro.audioedit.util.idealrecorder.utils.BytesTransUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records through Recorder into a WAV file at the record path. Each start writes one file; the
 * 44-byte header is written first and its sizes are filled in when recording ends.
 */
public class IdealRecorder {
    /**
     * Created on first getInstance call, without locking.
     */
    public static IdealRecorder instance;

    /**
     * All StatusListener callbacks go through this handler, so they run on the UI thread in the
     * order they were posted.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public String recordFilePath;
    public RecordConfig recordConfig;
    /**
     * Milliseconds of audio; 0 or less means no limit.
     */
    public long maxRecordTime;
    /**
     * Milliseconds between volume reports, measured by samples received rather than by wall time.
     */
    public long volumeInterval = 200;
    public StatusListener statusListener;
    public Recorder recorder;

    public static IdealRecorder getInstance() {
        if (instance == null) {
            instance = new IdealRecorder();
        }
        return instance;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public void setRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public void setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setVolumeInterval(long volumeInterval) {
        this.volumeInterval = volumeInterval;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Returns false when a recording is already running, the file cannot be opened or the
     * recorder refuses to start (the listener hears of the last two).
     */
    public boolean start() {
        // A finished recorder or none lets a new session begin; the old Recorder object is
        // replaced.
        if (recorder != null && recorder.recording) {
            return false;
        }
        // Captured now, so setters called during a recording only affect the next one.
        final StatusListener listener = statusListener;
        final RecordConfig config = recordConfig;
        final Session session = new Session(recordFilePath, config, listener);
        try {
            session.open();
        } catch (Exception e) {
            // valueOf turns a null message into the text null instead of failing.
            final String msg = String.valueOf(e.getMessage());
            handler.post(() -> {
                if (listener != null) {
                    listener.onFileSaveFailed(msg);
                }
            });
            return false;
        }
        // The Recorder reports to the Session, and the Session needs the Recorder back to stop it
        // through the recording flag.
        recorder = new Recorder(config, session);
        session.recorder = recorder;
        if (!recorder.startRecording2()) {
            // Closes the stream and deletes the file, which holds only the placeholder header.
            session.discard();
            return false;
        }
        return true;
    }

    /**
     * Waits for the recording thread to finish; the file callbacks and onStopRecording follow on
     * the UI thread.
     */
    public void stop() {
        if (recorder != null) {
            recorder.stopRecording();
        }
    }

    public static String errorMessage(int code) {
        switch (code) {
            // Codes other than 1 and 3 share the generic message.
            case 1:
                return "读取录音数据失败";
            case 3:
                return "录音初始化失败";
            default:
                return "录音出错";
        }
    }

    /**
     * One recording: gets the recorder's buffers on its thread, writes them and reports.
     */
    public class Session implements RecorderCallback {
        public final String path;
        public final RecordConfig config;
        public final StatusListener listener;
        public Recorder recorder;
        public OutputStream out;
        /**
         * PCM bytes written after the header; becomes the data chunk size.
         */
        public long dataBytes;
        /**
         * Samples since the last volume report; reset when a report is posted.
         */
        public long samplesSinceVolume;
        /**
         * Set by a failed write; non-null makes onRecordingFinished report a failed save.
         */
        public String writeError;

        public Session(String path, RecordConfig config, StatusListener listener) {
            this.path = path;
            this.config = config;
            this.listener = listener;
        }

        public void open() throws IOException {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // Buffered, so each 2-byte sample write does not go straight to the file.
            out = new BufferedOutputStream(new FileOutputStream(file));
            // Zero placeholder that onRecordingFinished overwrites at offset 0.
            out.write(new byte[44]);
        }

        public void discard() {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            new File(path).delete();
        }

        @Override
        public void onAudioData(short[] resultBuffers) {
            // Copied so the array posted to the UI thread is not the recorder's own buffer.
            final short[] data = resultBuffers.clone();
            try {
                for (short s : data) {
                    out.write(BytesTransUtil.getInstance().shortToBytesOrdered(s, false));
                }
                // Two bytes per 16-bit sample, e.g. 1024 shorts add 2048.
                dataBytes += data.length * 2L;
            } catch (IOException e) {
                e.printStackTrace();
                // Ends the recording; onRecordingFinished reports the failed save.
                writeError = String.valueOf(e.getMessage());
                // The loop ends on this flag; the volume and data posts for this buffer still run
                // below.
                recorder.recording = false;
            }
            // Counts interleaved samples, e.g. 44100 Hz stereo gives 88200 per second.
            long samplesPerSecond = (long) config.getSampleRate() * config.getChannels();
            samplesSinceVolume += data.length;
            // Cross-multiplied to avoid division. With volumeInterval 200 and 88200 samples/s, a
            // report fires once at least 17640 samples have arrived.
            if (samplesSinceVolume * 1000 >= volumeInterval * samplesPerSecond) {
                samplesSinceVolume = 0;
                double sum = 0;
                for (short s : data) {
                    // s * s stays within int, since the largest square, 32768 squared, is
                    // 1073741824.
                    sum += s * s;
                }
                // Mean square of this buffer only, in decibels. The added 1 keeps the log defined,
                // so silence gives 0 and a full-scale square wave about 90. Math.max guards an
                // empty buffer.
                final int volume = (int) (10 * Math.log10(1 + sum / Math.max(1, data.length)));
                handler.post(() -> {
                    if (listener != null) {
                        listener.onVoiceVolume(volume);
                    }
                });
            }
            handler.post(() -> {
                if (listener != null) {
                    listener.onRecordData(data, data.length);
                }
            });
            // Runs on the recording thread, so the loop sees the flag at its next turn.
            if (maxRecordTime > 0 && dataBytes / 2 * 1000 >= maxRecordTime * samplesPerSecond) {
                recorder.recording = false;
            }
        }

        @Override
        public void onError(final int errorCode) {
            handler.post(() -> {
                if (listener != null) {
                    listener.onRecordError(errorCode, errorMessage(errorCode));
                }
            });
        }

        /**
         * Called just before the recording thread starts, so onStartRecording is queued ahead of
         * any data.
         */
        @Override
        public boolean checkStartAllowed() {
            handler.post(() -> {
                if (listener != null) {
                    listener.onStartRecording();
                }
            });
            return true;
        }

        @Override
        public boolean checkRecordAllowed() {
            return true;
        }

        @Override
        public void onRecordingFinished() {
            // Taken before the header step, so a write failure is still reported when the header
            // rewrite succeeds.
            String error = writeError;
            try {
                out.close();
                // rw does not truncate, so writing at position 0 replaces only the placeholder
                // header.
                RandomAccessFile wav = new RandomAccessFile(path, "rw");
                wav.write(wavHeader(dataBytes, config.getSampleRate(), config.getChannels()));
                wav.close();
            } catch (IOException e) {
                e.printStackTrace();
                error = String.valueOf(e.getMessage());
            }
            final String failure = error;
            // A single post keeps the save result ahead of onStopRecording.
            handler.post(() -> {
                if (listener != null) {
                    if (failure == null) {
                        listener.onFileSaveSuccess(path);
                    } else {
                        listener.onFileSaveFailed(failure);
                    }
                    listener.onStopRecording();
                }
            });
        }
    }

    /**
     * Canonical 44-byte header for 16-bit PCM, little-endian.
     */
    public static byte[] wavHeader(long dataBytes, int sampleRate, int channels) {
        // E.g. 44100 Hz stereo: 44100*2*2 = 176400 bytes per second.
        long byteRate = sampleRate * channels * 2L;
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        // RIFF size is the file length minus the 8-byte RIFF id and size fields: 36 header bytes
        // plus the data.
        putInt(h, 4, 36 + dataBytes);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        // fmt chunk size 16, as for PCM.
        putInt(h, 16, 16);
        // Format 1 is PCM; the high bytes of this and the other 2-byte fields stay 0.
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        // Block align: bytes per frame, e.g. 4 for stereo.
        h[32] = (byte) (channels * 2);
        // Bits per sample, always 16, whatever audioFormat the config holds.
        h[34] = 16;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        putInt(h, 40, dataBytes);
        return h;
    }

    private static void putInt(byte[] b, int offset, long value) {
        for (int i = 0; i < 4; i++) {
            // Least significant byte first; bits above 32 are dropped, so sizes over 4 GiB wrap.
            b[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static class RecordConfig {
        public int audioSource;
        public int sampleRate;
        public int channelConfig;
        public int audioFormat;

        public RecordConfig(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelConfig = channelConfig;
            this.audioFormat = audioFormat;
        }

        public int getAudioSource() {
            return audioSource;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannelConfig() {
            return channelConfig;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannels() {
            // Any channel mask other than CHANNEL_IN_MONO counts as two channels.
            return channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        }
    }
}
