/*
 * Serializable record of one file found by the deep scan, filled through setters or, within this
 * package, by direct field writes. The Android/data walk in DocumentfileUriAndroidDataUtils fills
 * fileUri, size and the flag directly. It also sets fileSize to a readable size, longFileSize to
 * the byte count as text and longFileLastModifiedTime to the document's last-modified milliseconds
 * as text. Size and time are kept as Strings, so a caller that sorts or compares them must parse
 * them first.
 */
package com.zalvitro.main.activity.deeplink;

import android.net.Uri;

import java.io.Serializable;

/**
 * One file the deep scan found. Files under Android/data on Android 11+ are reached through their
 * document Uri (isAndroidDataSDK30File, fileUri, size); the others through filePath.
 */
public class DeepLinkFileEntity implements Serializable {
    /**
     * Package-visible, like isCheck, so classes in this package can write it without the setter.
     */
    String filePath;
    private String fileName;
    /**
     * Selection flag, read by isCheck() and written by setCheck().
     */
    boolean isCheck;
    private String fileType;
    private String fileRealType;
    private String fileLastModifiedTime;
    /**
     * Readable text, such as one formatted by Formatter.formatFileSize; longFileSize holds the raw
     * byte count.
     */
    private String fileSize;
    private boolean file;
    private boolean directory;
    private String longFileSize;
    private String longFileLastModifiedTime;
    boolean isAndroidDataSDK30File;
    /**
     * Transient because android.net.Uri is not Serializable: without it, Java serialization of the
     * entity would throw. A copy made by serialization therefore has a null fileUri.
     */
    transient Uri fileUri;
    /**
     * Byte count taken from the document's size column; it is only set together with
     * isAndroidDataSDK30File.
     */
    long size;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileRealType(String fileRealType) {
        this.fileRealType = fileRealType;
    }

    public void setFileLastModifiedTime(String fileLastModifiedTime) {
        this.fileLastModifiedTime = fileLastModifiedTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getLongFileSize() {
        return longFileSize;
    }

    public void setLongFileSize(String longFileSize) {
        this.longFileSize = longFileSize;
    }

    public String getLongFileLastModifiedTime() {
        return longFileLastModifiedTime;
    }

    public void setLongFileLastModifiedTime(String longFileLastModifiedTime) {
        this.longFileLastModifiedTime = longFileLastModifiedTime;
    }

    public boolean isAndroidDataSDK30File() {
        return isAndroidDataSDK30File;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public long getSize() {
        return size;
    }
}
