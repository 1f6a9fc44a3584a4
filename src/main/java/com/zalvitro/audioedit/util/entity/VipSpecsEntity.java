/*
 * Describes one membership plan: level, title, length in days, integer price and a selection flag.
 * selected is a public field that VipSpecViewBinder reads directly, and setSelected writes it.
 */
package com.zalvitro.audioedit.util.entity;

public class VipSpecsEntity {
    //当前级别
    private int level;
    //标题
    private String title;
    //选中的状态
    public boolean selected;
    //天数
    private int days;
    //价格
    private int price;

    public void setReservedText(String reservedText) {
    }

    public void setReservedLabel(String reservedLabel) {
    }

    public void setReservedFlag(boolean reservedFlag) {
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * VipSpecViewBinder divides the price by this value for every title except the two lifetime
     * titles, so zero only works for those.
     */
    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    /**
     * The binder shows this value, doubles it for a second figure and divides it by days for the
     * per-day note.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
