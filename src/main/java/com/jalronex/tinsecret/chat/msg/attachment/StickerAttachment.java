/*
 * Holds a sticker choice as a category and a sticker identifier, and converts it to and from a
 * two-key JSON object. Errors are logged with TAG instead of thrown, so parsing always returns an
 * attachment.
 */
package com.jalronex.tinsecret.chat.msg.attachment;

import android.util.Log;

import org.json.JSONObject;

/**
 * Class: StickerAttachment
 * Description: 贴图消息管理类
 */
public class StickerAttachment implements MsgAttachment {

    public static final String TAG = StickerAttachment.class.getName() + "TAG";

    public static final String CATEGORY = "category";
    /**
     * The value written under this key is the chartlet field.
     */
    public static final String STICKER = "sticker";
    private String category;
    private String chartlet;

    public StickerAttachment() {
    }

    /**
     * The item argument becomes the chartlet field.
     */
    public StickerAttachment(String category, String item) {
        this.category = category;
        this.chartlet = item;
    }

    @Override
    public String toJson() {
        JSONObject data = new JSONObject();
        try {
            // org.json leaves a null field out of the JSON, so a default instance writes {}.
            data.put(CATEGORY, this.category);
            data.put(STICKER, this.chartlet);
        } catch (Exception e) {
            Log.e(TAG, "toJson: ", e);
        }
        return data.toString();
    }

    public static StickerAttachment parseJson(String data) {
        StickerAttachment attachment = new StickerAttachment();
        try {
            JSONObject dataObject = new JSONObject(data);
            // Missing keys become empty strings; with invalid JSON the error is logged and both
            // fields stay null.
            attachment.setCategory(dataObject.has(CATEGORY) ? dataObject.getString(CATEGORY) : "");
            attachment.setChartlet(dataObject.has(STICKER) ? dataObject.getString(STICKER) : "");
        } catch (Exception e) {
            Log.e(TAG, "parseJson: ", e);
        }
        return attachment;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChartlet() {
        return chartlet;
    }

    public void setChartlet(String chartlet) {
        this.chartlet = chartlet;
    }
}
