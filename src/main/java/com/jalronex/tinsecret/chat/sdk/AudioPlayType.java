package com.jalronex.tinsecret.chat.sdk;

import com.jalronex.tinsecret.chat.sdk.common.AppStatusManager;
import com.jalronex.tinsecret.chat.sdk.common.ConfigKey;
import com.jalronex.tinsecret.chat.sdk.db.ConfigHelper;

/**
 * Voice playback route, kept per user under ConfigKey.getAudioPlayType(userId): EAR plays through
 * the earpiece, MUSIC through the speaker (the default).
 */
public enum AudioPlayType {
    EAR("ear", "使用扬声器播放"),
    MUSIC("music", "使用听筒播放");

    private final String type;
    /** Menu text that switches to the other route. */
    private final String switchName;

    AudioPlayType(String type, String switchName) {
        this.type = type;
        this.switchName = switchName;
    }

    public String getType() {
        return type;
    }

    /**
     * The stored type of the logged-in user; MUSIC when nothing is stored.
     */
    public static String getAudioPlayType() {
        if (AppStatusManager.userId == null) {
            return MUSIC.getType();
        }
        String value = ConfigHelper.getConfigKey(ConfigKey.getAudioPlayType(AppStatusManager.userId));
        return EAR.getType().equals(value) ? EAR.getType() : MUSIC.getType();
    }

    public static boolean isEar() {
        return EAR.getType().equals(getAudioPlayType());
    }

    /**
     * Label of the menu entry that toggles the route.
     */
    public static String getAudioPlayName() {
        return isEar() ? EAR.switchName : MUSIC.switchName;
    }

    /**
     * Switches to the other route and stores it.
     */
    public static void setAudioPlayType() {
        if (AppStatusManager.userId == null) {
            return;
        }
        AudioPlayType next = isEar() ? MUSIC : EAR;
        ConfigHelper.setConfig(ConfigKey.getAudioPlayType(AppStatusManager.userId), next.getType());
    }
}
