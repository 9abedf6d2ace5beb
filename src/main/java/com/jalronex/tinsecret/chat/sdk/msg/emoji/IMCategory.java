/*
 * Serializable data holder for one sticker category: an id, a display name, a cover image url and
 * the IMSticker list it groups, all set and read through plain accessors with no checks.
 */
package com.jalronex.tinsecret.chat.sdk.msg.emoji;

import java.io.Serializable;

/**
 * A sticker category with its stickers.
 */
public class IMCategory implements Serializable {

    private long id;
    private String name;
    private String coverUrl;
    /**
     * Null until setImStickers is called; the setter keeps the caller's list reference, so later
     * edits to that list show here.
     */
    private java.util.List<IMSticker> imStickers;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public java.util.List<IMSticker> getImStickers() {
        return imStickers;
    }

    public void setImStickers(java.util.List<IMSticker> imStickers) {
        this.imStickers = imStickers;
    }

}
