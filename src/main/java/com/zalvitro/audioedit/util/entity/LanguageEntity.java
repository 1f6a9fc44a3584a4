/*
 * Holds one language choice for a selection list: name, code, alias, a string value, a tag and a
 * selected flag, all as plain get/set properties. LanguageViewBinder reads only the name and
 * selected flag.
 */
package com.zalvitro.audioedit.util.entity;

public class LanguageEntity {

    private String name;
    private String code;
    private String alias;
    /**
     * Starts as "0" and tag starts as "", so both are non-null until a caller sets null. name,
     * code and alias start null.
     */
    private String value = "0";
    //标签
    private String tag = "";
    //是否选中
    private boolean selected;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setReservedText(String reservedText) {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
