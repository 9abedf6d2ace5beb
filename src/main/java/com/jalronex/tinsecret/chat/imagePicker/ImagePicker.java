package com.jalronex.tinsecret.chat.imagePicker;

/**
 * Settings of the picture picker (ImageGridActivity): single or multiple choice, how many, and
 * whether videos are listed too.
 */
public class ImagePicker {

    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_IS_ORIGIN = "isOrigin";
    public static final int RESULT_CODE_ITEMS = 1004;

    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean showVideo = true;

    private static final ImagePicker ourInstance = new ImagePicker();

    public static ImagePicker getInstance() {
        return ourInstance;
    }

    private ImagePicker() {
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }
}
