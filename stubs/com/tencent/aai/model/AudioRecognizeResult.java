// Stand-in for the Tencent cloud speech SDK's AudioRecognizeResult: the text of one segment, with its times in ms.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String voiceId;
    private final int seq;
    private final String text;
    private final long startTime;
    private final long endTime;
    private final boolean fin;

    public AudioRecognizeResult(String voiceId, int seq, String text, long startTime, long endTime, boolean fin) {
        this.voiceId = voiceId;
        this.seq = seq;
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fin = fin;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public String getText() {
        return text;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getResultJson() {
        return "{\"voice_id\":\"" + voiceId + "\",\"seq\":" + seq + ",\"text\":\"" + text
                + "\",\"start_time\":" + startTime + ",\"end_time\":" + endTime + ",\"final\":" + (fin ? 1 : 0) + "}";
    }
}
