/*
 * A serializable key and value pair of strings, with public fields and setters but no getters.
 */
package com.zalvitro.audioedit.util.entity;

import java.io.Serializable;

public class FileTypeEntity implements Serializable {
    public String key;
    public String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
