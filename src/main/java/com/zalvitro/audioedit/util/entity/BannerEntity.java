/*
 * Holds the title, link, image URL and description of one banner, as public fields with matching
 * getters and setters.
 */
package com.zalvitro.audioedit.util.entity;

public class BannerEntity {

    public String title;
    public String link;
    public String imageUrl;
    public String description;


    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRemark(String remark) {
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
