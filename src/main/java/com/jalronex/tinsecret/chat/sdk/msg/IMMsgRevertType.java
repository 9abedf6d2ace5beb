package com.jalronex.tinsecret.chat.sdk.msg;

import com.jalronex.tinsecret.R;
import com.jalronex.tinsecret.chat.sdk.utils.UIUtils;

/**
 * Why a message was taken back (Message.revertType). NORMAL is the column default 0.
 */
public enum IMMsgRevertType {
    NORMAL(0),
    VIOLATION(1);

    private final int type;

    IMMsgRevertType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Tip line shown in place of a reverted message.
     */
    public static String getDisplay(int revertType) {
        if (revertType == VIOLATION.getType()) {
            return UIUtils.getString(R.string.str_msg_revert_violation);
        }
        return "";
    }
}
