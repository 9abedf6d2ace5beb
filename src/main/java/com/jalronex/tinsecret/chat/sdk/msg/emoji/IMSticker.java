/*
 * Serializable data holder for one sticker: its own id, the id of a category, a name and two
 * server urls, set and read through plain accessors that store values as given.
 */
package com.jalronex.tinsecret.chat.sdk.msg.emoji;

import java.io.Serializable;

/**
 * A sticker of a category: its file url and thumbnail url on the server.
 */
public class IMSticker implements Serializable {

    private long id;
    /**
     * A plain number; nothing in this class checks it against any IMCategory id, and it stays 0
     * until set.
     */
    private long categoryId;
    private String name;
    private String url;
    /**
     * Independent of url; either may be null while the other is set.
     */
    private String thumbnailUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}
