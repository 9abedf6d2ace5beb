package com.jalronex.tinsecret.chat.emoji;

/**
 * Choice made in the emotion panel.
 */
public interface IEmotionSelectedListener {
    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
