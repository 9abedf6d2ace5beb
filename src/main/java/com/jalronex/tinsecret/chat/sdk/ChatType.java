package com.jalronex.tinsecret.chat.sdk;

/**
 * Conversation kind, stored as the int in Session.chatType / Message.chatType and sent as "cType".
 * P2P is 1 and GROUP is 2; lesson rooms and service-platform groups follow.
 */
public enum ChatType {
    P2P(1),
    GROUP(2),
    LESSON(3),
    SERVICE_PLATFORM(4);

    private final int type;

    ChatType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
