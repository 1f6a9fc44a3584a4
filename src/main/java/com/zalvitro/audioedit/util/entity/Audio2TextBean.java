/*
 * A serializable record of one text result tied to an audio file. Setters fill the id, path, text,
 * update time and result type. getText is the only getter, so the other fields are read back only
 * through toString or serialization.
 */
package com.zalvitro.audioedit.util.entity;

import java.io.Serializable;

public class Audio2TextBean implements Serializable {
    private int id;
    private String filePath;
    private String text;
    private String updateTime;
    private boolean isEditing = false;
    private boolean isSelected = false;
    private String resultType;

    public String getText() {
        return text;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // The printed form lists the id, path, text, update time and both flags, but not
        // resultType. Nothing here sets isEditing or isSelected, so they print their initial false
        // unless deserialization restored other values.
        return "LatelyUseBean{" +
                "id=" + id +
                ", filePath='" + filePath + '\'' +
                ", text='" + text + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", isEditing=" + isEditing +
                ", isSelected=" + isSelected +
                '}';
    }
}
