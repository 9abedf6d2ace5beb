package com.jalronex.tinsecret.chat.sdk.msg;

/**
 * Send state of a message row (Message.status). SUCCESS is the column default 0.
 */
public enum IMMsgStatus {
    SUCCESS(0),
    SENDING(1),
    ERROR(2);

    private final int status;

    IMMsgStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
