package com.jalronex.tinsecret.chat.sdk.utils;

/**
 * Kinds of chat storage; each has its own directory under the app's external files.
 */
public enum StorageType {
    TYPE_LOG("log/"),
    TYPE_TEMP("temp/"),
    TYPE_FILE("file/"),
    TYPE_AUDIO("audio/"),
    TYPE_IMAGE("image/"),
    TYPE_VIDEO("video/"),
    TYPE_THUMB_IMAGE("thumb/"),
    TYPE_THUMB_VIDEO("thumb/");

    private final String storagePath;

    StorageType(String storagePath) {
        this.storagePath = storagePath;
    }

    public String getStoragePath() {
        return storagePath;
    }
}
