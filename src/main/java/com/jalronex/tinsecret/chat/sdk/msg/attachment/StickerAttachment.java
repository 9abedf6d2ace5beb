/*
 * Holds a sticker message attachment made of a category, a sticker and a name, and converts it to
 * and from a JSON string. toJson writes the three fields under the keys category, sticker and
 * name, and parseJson reads them back into a new instance.
 */
package com.jalronex.tinsecret.chat.sdk.msg.attachment;

import android.util.Log;

import org.json.JSONObject;

/**
 * 贴图附件
 */
public class StickerAttachment implements MsgAttachment {

    public static final String TAG = StickerAttachment.class.getName() + "TAG";

    public static final String CATEGORY = "category";

    /**
     * The JSON key for the chartlet field is "sticker", not "chartlet".
     */
    public static final String STICKER = "sticker";

    public static final String NAME = "name";

    private String category;

    private String chartlet;

    private String name;

    public StickerAttachment() {

    }

    public StickerAttachment(String category, String chartlet, String name) {
        this.category = category;
        this.chartlet = chartlet;
        this.name = name;
    }

    @Override
    public String toJson() {
        // Errors are logged and the JSON built so far is still returned. A null field is left out,
        // because JSONObject.put with a null value removes the key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CATEGORY, category);
            jsonObject.put(STICKER, chartlet);
            jsonObject.put(NAME, name);
        } catch (Exception e) {
            Log.e(TAG, "toJson: ", e);
        }
        return jsonObject.toString();
    }

    public static StickerAttachment parseJson(String content) {
        // Missing keys become empty strings. If content is not valid JSON, the error is logged and
        // all three fields stay null. If a later getString fails, the fields already set keep
        // their values.
        StickerAttachment attachment = new StickerAttachment();
        try {
            JSONObject object = new JSONObject(content);
            attachment.setCategory(object.has(CATEGORY) ? object.getString(CATEGORY) : "");
            attachment.setChartlet(object.has(STICKER) ? object.getString(STICKER) : "");
            attachment.setName(object.has(NAME) ? object.getString(NAME) : "");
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
