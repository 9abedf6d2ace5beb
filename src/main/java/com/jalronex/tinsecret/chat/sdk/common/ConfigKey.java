/*
 * Names the keys used in the kv_config table. Global keys are fixed strings, while the get methods
 * build per-user keys by putting the user id and an underscore in front, so each account keeps its
 * own sync times and preferences in the same table.
 */
package com.jalronex.tinsecret.chat.sdk.common;

public class ConfigKey {

    public static final String CHATIP = "CHAT_IP";

    public static final String SYNCTIME = "SYNC_TIME";

    public static final String USER_ID = "USER_ID";

    public static final String USER_NAME = "USER_NAME";

    public static final String CHAT_OPEN = "CHAT_OPEN";

    public static final String ACCOUNT_TOKEN = "ACCOUNT_TOKEN";

    public static final String DISTRIBUTORACCOUNT = "DISTRIBUTOR_ACCOUNT";

    public static final  String FAMILYSYNCTIME = "family_Sync_Time";

    public static final  String LINEALSYNCTIME = "lineal_sync_time";

    public static final String GROUPSYNCTIME = "group_Sync_Time";

    public static final String AUDIO_PLAY_TYPE = "audio_play_type";

    public static final String TEXT_SIZE = "text_size";

    public static final String ELITE_ROLE = "elite_role";
    public static final String CHAT_NOTICE = "chat_notice";
    /**
     * These are the values stored under CHAT_NOTICE.
     */
    public static final String CHAT_NOTICE_ON = "on";
    public static final String CHAT_NOTICE_OFF = "off";

    public static final String VOICE = "voice";
    public static final String VIBRATOR = "vibrator";
    public static final String BACKGROUND = "background";





    /**
     * Example: userId 42 gives "42_family_Sync_Time"; the id is written in decimal and the suffix
     * keeps its mixed case.
     */
    public static String getFamilysynctime(long userId){
        return String.format("%s_%s",userId,FAMILYSYNCTIME);
    }
    public static String getGroupsynctime(long userId){
        return String.format("%s_%s",userId,GROUPSYNCTIME);
    }
    public static String getLinealsynctime(long userId){
        return String.format("%s_%s",userId,LINEALSYNCTIME);
    }
    public static String getAudioPlayType(long userId) {
        return String.format("%s_%s",userId,AUDIO_PLAY_TYPE);
    }
    public static String getTextSize(long userId) {
        return String.format("%s_%s",userId,TEXT_SIZE);
    }
    /**
     * Example: userId 7 gives "7_voice"; AppStatusManager.setVoice writes under this key and
     * ConfigHelper.isVoice reads it.
     */
    public static String getVoice(long userId) {
        return String.format("%s_%s",userId,VOICE);
    }
    public static String getVibrator(long userId) {
        return String.format("%s_%s",userId,VIBRATOR);
    }
    /**
     * Both AppStatusManager.setBackground and ConfigHelper.getBackground use this key, so they
     * address the same row for a user.
     */
    public static String getBackground(long userId) {
        return String.format("%s_%s",userId,BACKGROUND);
    }
    public static final String SENSITIVE_VERSION = "SensitiveVersion";
}
