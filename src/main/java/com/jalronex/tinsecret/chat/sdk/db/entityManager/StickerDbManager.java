/*
 * Loads the non-deleted stickers of one category, given as a string id, in ascending id order.
 */
package com.jalronex.tinsecret.chat.sdk.db.entityManager;

import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;

import java.util.List;

import org.litepal.crud.DataSupport;

public class StickerDbManager extends DataSupport {

    public static List<Sticker> getStickers(String categoryId) {
        return Sticker.where(" categoryId=? and deleted=0 ", categoryId).order("id asc ").find(Sticker.class);
    }
}
