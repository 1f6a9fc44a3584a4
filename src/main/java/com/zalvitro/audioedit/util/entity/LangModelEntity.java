/*
 * Holds a display name and a code plus a selected flag that starts false. The flag changes only
 * through setSelected or a direct write to the public field.
 */
package com.zalvitro.audioedit.util.entity;

public class LangModelEntity {

    public String name;
    public String code;
    public boolean selected = false;


    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
