// Stand-in for the Tencent cloud speech SDK's AAIClient (real-time speech recognition). Nothing is sent anywhere and
// nothing is recognized: it reads the PCM source, finds stretches of sound between silences and reports, as their
// text, what it heard in plain terms (how long each stretch is).
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.exception.ClientExceptionType;
import com.tencent.aai.exception.ServerException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.Locale;
import java.util.UUID;

public class AAIClient {
    private static final int RATE = 16000; // samples per second, mono 16-bit
    private static final int CHUNK = RATE / 10; // 100 ms read at a time
    private static final double SOUND_RMS = 500; // a chunk louder than this holds sound
    private static final int END_SILENCE = RATE * 6 / 10; // 600 ms of quiet ends a stretch

    private final String secretId;
    private final String secretKey;
    private final String token;
    private volatile Task task;

    public AAIClient(Context context, int appid, int projectId, String secretId, String secretKey, String token) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.token = token;
    }

    /** Returns at once; the work and all listener calls run on the client's own thread. */
    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        Task previous = task;
        if (previous != null && previous.isAlive()) {
            if (!previous.stopped) {
                resultListener.onFailure(request, new ClientException(ClientExceptionType.AUDIO_RECORD_MULTIPLE_START), null, null);
                return;
            }
            try {
                previous.join();
            } catch (InterruptedException e) {
                return;
            }
        }
        if (isEmpty(secretId) || isEmpty(secretKey) || isEmpty(token)) {
            String message = "secretId, secretKey or token is empty";
            resultListener.onFailure(request, null, new ServerException(401, message),
                    "{\"code\":401,\"message\":\"" + message + "\"}");
            return;
        }
        task = new Task(request, resultListener, stateListener,
                configuration != null ? configuration : new AudioRecognizeConfiguration.Builder().build());
        task.start();
    }

    /** Ends reading; the last stretch and the whole text are still reported. */
    public void stopAudioRecognize() {
        Task t = task;
        if (t != null) t.stopped = true;
    }

    /** Ends reading without further results; false when nothing was running. */
    public boolean cancelAudioRecognize() {
        Task t = task;
        if (t == null || !t.isAlive()) return false;
        t.cancelled = true;
        t.stopped = true;
        return true;
    }

    public void release() {
        cancelAudioRecognize();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static final class Task extends Thread {
        final AudioRecognizeRequest request;
        final AudioRecognizeResultListener results;
        final AudioRecognizeStateListener states;
        final AudioRecognizeConfiguration configuration;
        final String voiceId = UUID.randomUUID().toString();
        volatile boolean stopped;
        volatile boolean cancelled;

        Task(AudioRecognizeRequest request, AudioRecognizeResultListener results,
             AudioRecognizeStateListener states, AudioRecognizeConfiguration configuration) {
            this.request = request;
            this.results = results;
            this.states = states;
            this.configuration = configuration;
        }

        @Override
        public void run() {
            PcmAudioDataSource source = request.getPcmAudioDataSource();
            try {
                source.start();
            } catch (ClientException e) {
                results.onFailure(request, e, null, null);
                return;
            }
            states.onStartRecord(request);
            long begun = System.currentTimeMillis();
            long pos = 0; // samples read so far
            long segmentStart = -1; // first sample of the stretch going on, -1 when none
            long lastSound = 0; // end of the last chunk that held sound
            long lastVolume = Long.MIN_VALUE / 2;
            boolean silenceTold = false;
            int seq = 0;
            StringBuilder whole = new StringBuilder();
            while (!stopped) {
                short[] buffer = new short[CHUNK];
                int n = source.read(buffer, CHUNK);
                if (n < 0) break;
                if (n == 0) {
                    pause(10);
                    continue;
                }
                states.onNextAudioData(buffer, n);
                pos += n;
                double sum = 0;
                for (int i = 0; i < n; i++) sum += (double) buffer[i] * buffer[i];
                double rms = Math.sqrt(sum / n);
                if (pos - lastVolume >= (long) configuration.getMinVolumeCallbackTime() * RATE / 1000) {
                    lastVolume = pos;
                    // 0 at digital silence, 100 at full scale (90.3 dB)
                    states.onVoiceVolume(request, rms < 1 ? 0 : (int) Math.min(100, 20 * Math.log10(rms) * 100 / 90.3));
                }
                if (rms >= SOUND_RMS) {
                    if (segmentStart < 0) segmentStart = pos - n;
                    lastSound = pos;
                    silenceTold = false;
                    results.onSliceSuccess(request, result(seq, segmentStart, lastSound, false), seq);
                } else if (segmentStart >= 0 && pos - lastSound >= END_SILENCE) {
                    AudioRecognizeResult result = result(seq, segmentStart, lastSound, true);
                    whole.append(result.getText()).append('\n');
                    results.onSegmentSuccess(request, result, seq++);
                    segmentStart = -1;
                }
                if (configuration.isSilentDetectTimeOut() && !silenceTold
                        && pos - lastSound >= (long) configuration.getAudioFlowSilenceTimeOut() * RATE / 1000) {
                    silenceTold = true;
                    states.onSilentDetectTimeOut();
                    if (configuration.isSilentDetectTimeOutAutoStop()) stopped = true;
                }
                // a source faster than real time (a file, a test) is paced like a microphone
                pause(pos * 1000 / RATE - (System.currentTimeMillis() - begun));
            }
            if (segmentStart >= 0 && !cancelled) {
                AudioRecognizeResult result = result(seq, segmentStart, lastSound, true);
                whole.append(result.getText()).append('\n');
                results.onSegmentSuccess(request, result, seq);
            }
            source.stop();
            states.onStopRecord(request);
            if (!cancelled) results.onSuccess(request, whole.toString().trim());
        }

        private AudioRecognizeResult result(int seq, long from, long to, boolean fin) {
            long start = from * 1000 / RATE, end = to * 1000 / RATE;
            String text = String.format(Locale.ROOT, "语音 %.1f 秒", (end - start) / 1000.0);
            return new AudioRecognizeResult(voiceId, seq, text, start, end, fin);
        }

        private static void pause(long millis) {
            if (millis <= 0) return;
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
