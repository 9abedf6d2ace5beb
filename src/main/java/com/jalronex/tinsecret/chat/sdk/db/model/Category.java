/*
 * Stores sticker categories in a LitePal table and gives static lookups by the server's
 * categoryId, plus a removal that takes the category's Sticker rows with it. The column-name
 * constants match the where clauses used here.
 */
package com.jalronex.tinsecret.chat.sdk.db.model;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * A sticker category the user added; categoryId -999 holds the user's own favourites.
 */
public class Category extends DataSupport implements Serializable {

    public static final String COL_CATEGORYID = "categoryId";
    public static final String COL_DELETED = "deleted";

    private long id;
    private long categoryId;
    private String name;
    private String coverUrl;
    private boolean deleted;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public static boolean isExists(long categoryId) {
        // Only rows whose deleted flag is off count, so a soft-deleted category reports false here
        // while findByCategoryId still returns it.
        return where("categoryId=? and deleted=0", String.valueOf(categoryId)).count(Category.class) > 0;
    }

    public static Category findByCategoryId(long categoryId) {
        List<Category> categories = where("categoryId=?", String.valueOf(categoryId)).find(Category.class);
        // categoryId is not declared unique, so with duplicates the first row the query returns
        // wins; null when there is none.
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * Removes the category and its stickers.
     */
    public static void deleteByCategoryId(long categoryId) {
        // Stickers go first, matched on the same categoryId; both are hard deletes, unlike the
        // deleted flag.
        deleteAll(Sticker.class, "categoryId=?", String.valueOf(categoryId));
        deleteAll(Category.class, "categoryId=?", String.valueOf(categoryId));
    }
}
