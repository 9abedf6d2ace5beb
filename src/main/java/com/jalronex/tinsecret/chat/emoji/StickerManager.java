package com.jalronex.tinsecret.chat.emoji;

import com.jalronex.tinsecret.chat.sdk.db.entityManager.CategoryManager;
import com.jalronex.tinsecret.chat.sdk.db.entityManager.StickerDbManager;
import com.jalronex.tinsecret.chat.sdk.db.model.Category;
import com.jalronex.tinsecret.chat.sdk.db.model.Sticker;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sticker files on this device and the categories the user added. A sticker is kept under the
 * sticker directory at its server path (for example "imEmoji/12/smile.gif").
 */
public class StickerManager {

    /** Category of the user's own favourites. */
    public static final long FAVORITE_CATEGORY_ID = -999L;

    private static final StickerManager ourInstance = new StickerManager();

    public static StickerManager getInstance() {
        return ourInstance;
    }

    private final Map<Long, List<Sticker>> stickers = new LinkedHashMap<>();
    private final List<Category> categories = new ArrayList<>();

    private StickerManager() {
    }

    public String getStickerDir() {
        File dir = new File(UIUtils.getContext().getFilesDir(), "sticker");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Local file of a sticker path, as a "file://" uri. The category is part of the path already.
     */
    public String getStickerBitmapUri(String category, String chartlet) {
        return "file://" + getStickerBitmapPath(chartlet);
    }

    public String getStickerBitmapPath(String chartlet) {
        String path = chartlet == null ? "" : chartlet;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return getStickerDir() + "/" + path;
    }

    /**
     * Reloads the categories and their stickers from the database (favourites first).
     */
    public synchronized void reloadStickCategory() {
        categories.clear();
        stickers.clear();
        stickers.put(FAVORITE_CATEGORY_ID, StickerDbManager.getStickers(String.valueOf(FAVORITE_CATEGORY_ID)));
        for (Category category : CategoryManager.getCategorys()) {
            categories.add(category);
            stickers.put(category.getCategoryId(), StickerDbManager.getStickers(String.valueOf(category.getCategoryId())));
        }
    }

    public synchronized List<Category> getCategories() {
        return new ArrayList<>(categories);
    }

    public synchronized List<Sticker> getStickers(long categoryId) {
        List<Sticker> list = stickers.get(categoryId);
        return list == null ? new ArrayList<Sticker>() : new ArrayList<>(list);
    }
}
