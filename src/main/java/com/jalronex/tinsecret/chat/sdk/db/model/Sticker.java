/*
 * Keeps a local copy of sticker entries for LitePal, filled from IMSticker objects and removed
 * only by setting a deleted flag. save inserts or refreshes a row by id, and the delete methods
 * flag rows either by category or by a list of ids. get and isExists look up a live sticker of a
 * category by its url.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import android.content.ContentValues;

import com.jalronex.tinsecret.chat.sdk.msg.emoji.IMSticker;

import java.util.List;

import org.litepal.crud.DataSupport;

public class Sticker extends DataSupport {

    /**
     * Column names used in the conditions and ContentValues below.
     */
    public static final String COL_ORDERID = "id";
    public static final String COL_DELETED = "deleted";

    private long id;
    private String name;
    private String url;
    private String thumbnailUrl;
    private long categoryId;
    private boolean deleted;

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

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Upserts by id: saveOrUpdate updates the row whose id matches, or inserts one when none does.
     * setToDefault on deleted makes the update also clear a flag left by an earlier delete, so
     * saving a sticker again revives it.
     */
    public static void save(IMSticker resourcesBean) {
        Sticker sticker = new Sticker();
        sticker.setId(resourcesBean.getId());
        sticker.setCategoryId(resourcesBean.getCategoryId());
        sticker.setName(resourcesBean.getName());
        sticker.setUrl(resourcesBean.getUrl());
        sticker.setThumbnailUrl(resourcesBean.getThumbnailUrl());
        sticker.setToDefault(COL_DELETED);
        sticker.saveOrUpdate(" id=? ", String.valueOf(resourcesBean.getId()));
    }

    public static void deleteByCategoryId(long categoryId) {
        ContentValues values = new ContentValues();
        // ContentValues writes the flag directly, without the default-value skipping of model
        // updates. The condition leaves out rows that are already flagged.
        values.put(COL_DELETED, true);
        updateAll(Sticker.class, values, " categoryId=? and deleted=0 ", String.valueOf(categoryId));
    }

    /**
     * The second argument is compared with the url column. Returns the highest-id live match, or
     * null.
     */
    public static Sticker get(long categoryId, String thumbnailUrl) {
        return where(" categoryId=? and  url=? and deleted=0 ", String.valueOf(categoryId), thumbnailUrl).findLast(Sticker.class);
    }

    /**
     * Flags each id in turn with its own update. Every entry must parse as a long; a bad one
     * throws NumberFormatException after the earlier ids are already flagged.
     */
    public static void deleteByIds(List<String> ids) {
        for (String id : ids) {
            ContentValues values = new ContentValues();
            values.put(COL_DELETED, true);
            update(Sticker.class, values, Long.valueOf(id));
        }
    }

    /**
     * True when get finds a live sticker for this category and url.
     */
    public static boolean isExists(long categoryId, String thumbnailUrl) {
        Sticker sticker = get(categoryId, thumbnailUrl);
        return sticker != null;
    }
}
