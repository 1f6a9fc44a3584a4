/*
 * Holds the display data for one list item (id, name, intro, image and audio URLs, category, tag,
 * title, remark) plus a playing flag, as public fields with matching accessors. The setters for
 * duration, sort, author, subtitle, type, status, count and description do not store their
 * argument, so those values are not kept on the object.
 */
package com.zalvitro.audioedit.util.entity;

public class ZhuBoEntity {
    /**
     * Boxed, so it may be null; the binder compares it through getId() + "", which turns null into
     * the text "null".
     */
    public Integer id;
    public String remark;
    public String imageUrl;
    public String intro;
    public String name;
    public String audioUrl;
    /**
     * Starts false; only setPlaying changes it, and the binder reads it to pick the start or stop
     * icon.
     */
    public boolean isPlaying = false;
    public String category;
    public String tag;
    public String title;

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The argument is not stored anywhere.
     */
    public void setDuration(Integer duration) {
    }

    public void setSort(Integer sort) {
    }

    public void setAuthor(String author) {
    }

    public void setSubtitle(String subtitle) {
    }

    public void setType(Integer type) {
    }

    public void setStatus(Integer status) {
    }

    public void setCount(Integer count) {
    }

    public String getTitle() {
        return title;
    }

    public String getRemark() {
        return remark;
    }

    public void setDescription(String string) {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIntro() {
        return intro;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setName(String name) {
        this.name = name;
    }
}
