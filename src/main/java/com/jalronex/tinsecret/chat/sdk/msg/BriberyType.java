package com.jalronex.tinsecret.chat.sdk.msg;

/**
 * Red packet kind carried in RedPackageAttachment ("bribery_type").
 */
public enum BriberyType {
    NORMAL("1");

    private final String type;

    BriberyType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
