/*
 * A serializable description of one audio file for the list rows: title, path, length string,
 * last-modified time and a playing flag. The row binders read that flag to pick the play or stop
 * icon and flip it on taps. Several fields are public and also have accessors, so callers may
 * write them either way; artist and fileSize can be set but have no getter here.
 */
package com.zalvitro.audioedit.util.entity;

import java.io.Serializable;

public class AudioEntity implements Serializable {
    private long fileId;
    /**
     * The format-conversion row passes this to Date as epoch milliseconds, so the default 0 shows
     * the epoch instant.
     */
    public long fileLastTime =0;
    private String type;
    private String artist;
    private String title;

    public boolean isPlaying =false;


    /**
     * Two row binders compare this with "00:00" and then hide the length or leave it out.
     */
    public String fileLength;


    public String filePath;


    public String fileSize;


    public long getFileLastTime() {
        return fileLastTime;
    }

    public String getFileLength() {
        return fileLength;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileLastTime(long fileLastTime) {
        this.fileLastTime = fileLastTime;
    }

    public void setFileLength(String fileLength) {
        this.fileLength = fileLength;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
