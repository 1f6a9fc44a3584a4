/*
 * A serializable plain record of one file's name, path, length, size, type, real type,
 * modification time, check flag and bitmap. All fields are public and there are no accessors.
 */
package com.zalvitro.audioedit.util.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FileEntity implements Serializable {
    public String fileName;

    public String filePath;

    public String fileLength;

    public String fileSize;

    public String fileType;

    public String fileRealType;

    public String fileLastModifiedTime;

    public boolean isCheck;

    public Bitmap bitmap;


}
