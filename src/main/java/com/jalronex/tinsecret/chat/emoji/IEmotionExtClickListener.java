package com.jalronex.tinsecret.chat.emoji;

import android.view.View;

/**
 * The emotion panel's "add stickers" and "sticker settings" buttons.
 */
public interface IEmotionExtClickListener {
    void onEmotionAddClick(View view);

    void onEmotionSettingClick(View view);
}
