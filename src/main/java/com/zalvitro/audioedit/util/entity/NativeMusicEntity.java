/*
 * Serializable record of a local audio file shown in a selection list. Name, path and size are
 * read for display, and a mutable playing flag drives the play/stop icon.
 */
package com.zalvitro.audioedit.util.entity;

import java.io.Serializable;

/*
 * 本地文件
 */

public class NativeMusicEntity implements Serializable {

    //文件名
    private String fileName;
    //文件路径
    private String filePath;
    //文件大小
    private String fileSize;
    //是否播放中的
    private boolean isPlaying = false;

    //文件url
    private String fileUrl;
    //文件编号
    private String id;
    //文件长度
    private String fileLength;




    public String getFileName() {
        return fileName;
    }


    public String getFilePath() {
        return filePath;
    }

    public String getFileSize() {
        return fileSize;
    }


    /**
     * Starts false. NativeMusicEntitySelectViewBinder flips it when the play icon is tapped and
     * reads it to pick the icon.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
