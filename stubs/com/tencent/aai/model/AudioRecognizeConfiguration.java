// Stand-in for the Tencent cloud speech SDK's AudioRecognizeConfiguration: silence timeout, volume callback pace, compression.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    private boolean silentDetectTimeOut;
    private boolean silentDetectTimeOutAutoStop;
    private int audioFlowSilenceTimeOut = 5000;
    private int minVolumeCallbackTime = 80;
    private boolean compress;

    public boolean isSilentDetectTimeOut() {
        return silentDetectTimeOut;
    }

    public boolean isSilentDetectTimeOutAutoStop() {
        return silentDetectTimeOutAutoStop;
    }

    public int getAudioFlowSilenceTimeOut() {
        return audioFlowSilenceTimeOut;
    }

    public int getMinVolumeCallbackTime() {
        return minVolumeCallbackTime;
    }

    public static class Builder {
        private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

        public Builder setSilentDetectTimeOut(boolean value) {
            configuration.silentDetectTimeOut = value;
            return this;
        }

        public Builder setSilentDetectTimeOutAutoStop(boolean value) {
            configuration.silentDetectTimeOutAutoStop = value;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int millis) {
            configuration.audioFlowSilenceTimeOut = millis;
            return this;
        }

        public Builder minVolumeCallbackTime(int millis) {
            configuration.minVolumeCallbackTime = millis;
            return this;
        }

        /** Compression of the audio sent; kept only, since nothing is sent. */
        public Builder isCompress(boolean value) {
            configuration.compress = value;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return configuration;
        }
    }
}
