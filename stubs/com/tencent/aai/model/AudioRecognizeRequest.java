// Stand-in for the Tencent cloud speech SDK's AudioRecognizeRequest: what to recognize and how.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

public class AudioRecognizeRequest {
    private PcmAudioDataSource pcmAudioDataSource;
    private String engineModelType;
    /**
     * These settings have no getter and nothing in this stub reads them, so they change no result,
     * whereas the real SDK sends them to the recognition service.
     */
    private int filterDirty, filterModal, filterPunc, convertNumMode, needvad, wordInfo;

    public PcmAudioDataSource getPcmAudioDataSource() {
        return pcmAudioDataSource;
    }

    public static class Builder {
        private final AudioRecognizeRequest request = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(PcmAudioDataSource source) {
            request.pcmAudioDataSource = source;
            return this;
        }

        public Builder setEngineModelType(String engineModelType) {
            request.engineModelType = engineModelType;
            return this;
        }

        public Builder setFilterDirty(int value) {
            request.filterDirty = value;
            return this;
        }

        public Builder setFilterModal(int value) {
            request.filterModal = value;
            return this;
        }

        public Builder setFilterPunc(int value) {
            request.filterPunc = value;
            return this;
        }

        public Builder setConvert_num_mode(int value) {
            request.convertNumMode = value;
            return this;
        }

        public Builder setNeedvad(int value) {
            request.needvad = value;
            return this;
        }

        public Builder setWordInfo(int value) {
            request.wordInfo = value;
            return this;
        }

        public AudioRecognizeRequest build() {
            return request;
        }
    }
}
