/*
 * Holds preference key names as public instance string fields. The private constructor leaves the
 * nested holder's lazily built object as the only instance. Each value is the exact name under
 * which a preference is stored.
 */
package com.priberio.sdk.util.setting;

public class SettingKeys {

    private SettingKeys() {}

	/**
	 * Renaming any of these strings changes the stored key, so values saved under the old name are
	 * no longer found.
	 */
	public String settingsMessageAudioKey = "settings_message_audio";
    public String receiveNewMsgNotionCheckboxKey = "Recevier_New_Msg_Notion_Checkbox_Boolean";
    public String soundNotionCheckboxKey = "Sound_Notion_Checkbox_Boolean";
	/**震动提醒开关*/
	public String vibrationNotionCheckboxKey = "Vibration_Notion_Checkbox_Boolean";
	public String friendDycCheckboxKey = "Friend_Dyc_Checkbox_Boolean";
	public String notDisturbModeCheckboxKey = "not_disturb_model_checkbox_Boolean";
	/**
	 * These four keys each hold one time component, read and written as separate entries.
	 */
	public String startTimeHourKey = "start_time_hour";
	public String startTimeMinuteKey = "start_time_minute";
	public String endTimeHourKey = "end_time_hour";
	public String endTimeMinuteKey = "end_time_minute";
	/***是否需要验证开关*/
	public String needVerifyCheckboxKey = "need_verify_checkbox_boolean";
	public String privateBlacklistCheckboxKey = "private_blacklist_checkbox_boolean";
	/***是否允许搜索开关*/
	public String needAccountSearchCheckboxKey = "need_account_search_checkbox_boolean";
	public String needMailSearchCheckboxKey = "need_mail_search_checkbox_boolean";
	public String networkOfFriendDycUpdateKey = "network_of_friend_dyc_updata";
	
	public String newestFriendsDynamicFlagKey = "newestFriendsDynamicFlag";
	/**是否显示引导页面标记*/
	public String isGuideShowFlagKey = "isGuideShowFlag";
	public String isBaundTelPhoneKey = "isBaundTelPhone";

	public String isBaundTelPhoneFlagKey = "isBaundTelPhoneFlag";
	/**通讯录标志*/
	public String isTelPhoneListFlagKey = "isTelPhoneListFlag";

	/**相机对焦时间*/
	public String cameraAutoFocusTimeKey = "cameraAutoFocusTime";

	/**悬浮球位置*/
	public String floatBallPositionKey = "floatBallPosition";

	public String newFriendsUnreadNumKey = "newFriendsUnreadNum";

	/**
	 * Static Singleton Holder Class
	 */
	static private class SettingsKeysHolder {
		/**
		 * Class initialization runs once, so a single instance is built when the holder is first
		 * touched, even under concurrent access.
		 */
		public static SettingKeys instance = new SettingKeys();
    }
}
