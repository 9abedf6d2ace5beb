/*
 * Loads the sticker categories for display, skipping deleted rows and the favorites category, in
 * ascending id order.
 */
package com.jalronex.tinsecret.chat.sdk.db.entityManager;

import com.jalronex.tinsecret.chat.emoji.StickerManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;

import java.util.List;

@SuppressWarnings("unchecked")
public class CategoryManager {

    public static List<Category> getCategorys() {
        // -999 为收藏分类，不在列表中显示
        return Category.where(" deleted=0 and categoryId !=? ",String.valueOf(StickerManager.FAVORITE_CATEGORY_ID)).order("id asc ").find(Category.class);
    }

}
