package com.jalronex.tinsecret.chat.filePicker;

import com.jalronex.tinsecret.chat.filePicker.model.FileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Files chosen in FilePickerActivity, read by the chat screen when the picker returns.
 */
public class PickerManager {

    /** Most files sent at once. */
    public int maxCount = 9;

    public List<FileEntity> files = new ArrayList<>();

    private static final PickerManager ourInstance = new PickerManager();

    public static PickerManager getInstance() {
        return ourInstance;
    }

    private PickerManager() {
    }
}
