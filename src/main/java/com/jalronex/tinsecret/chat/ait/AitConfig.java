package com.jalronex.tinsecret.chat.ait;

import com.jalronex.tinsecret.chat.sdk.ChatType;

/**
 * Where @-mentions are offered: group and service-platform chats.
 */
public class AitConfig {

    public static boolean aitEnable(Integer chatType) {
        return chatType != null && (chatType == ChatType.GROUP.getType() || chatType == ChatType.SERVICE_PLATFORM.getType());
    }
}
