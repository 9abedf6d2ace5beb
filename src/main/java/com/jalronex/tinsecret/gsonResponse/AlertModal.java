/*
 * Data for a modal with a content image and a left and right bottom button, plus a flag for hiding
 * the delete button. The fields are reached only through getter and setter pairs, so an absent
 * boolean reads false and an absent object reads null. The nested Click and BtnClick interfaces
 * set out the callbacks a caller can supply.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * A modal an H5 page asks the app to show: content image and two bottom buttons.
 */
public class AlertModal {
    /**
     * False when unset, so the delete button shows unless the data says to hide it.
     */
    private boolean deleteBtnHide;
    private String contentImageUrl;
    /**
     * Null when absent; check before reading the button's fields.
     */
    private BtnBean bottomLeftBtn;
    private BtnBean bottomRightBtn;

    public boolean isDeleteBtnHide() {
        return deleteBtnHide;
    }

    public void setDeleteBtnHide(boolean deleteBtnHide) {
        this.deleteBtnHide = deleteBtnHide;
    }

    public String getContentImageUrl() {
        return contentImageUrl;
    }

    public void setContentImageUrl(String contentImageUrl) {
        this.contentImageUrl = contentImageUrl;
    }

    public BtnBean getBottomLeftBtn() {
        return bottomLeftBtn;
    }

    public void setBottomLeftBtn(BtnBean bottomLeftBtn) {
        this.bottomLeftBtn = bottomLeftBtn;
    }

    public BtnBean getBottomRightBtn() {
        return bottomRightBtn;
    }

    public void setBottomRightBtn(BtnBean bottomRightBtn) {
        this.bottomRightBtn = bottomRightBtn;
    }

    /**
     * One bottom button's data: a hide flag, type, text, colours and image URL, all given as plain
     * strings except the flag.
     */
    public static class BtnBean {
        private boolean hide;
        private String type;
        private String text;
        /**
         * The colour is kept as the raw string; nothing here checks or parses it.
         */
        private String textColor;
        private String backgroundColor;
        private String imageUrl;

        public boolean isHide() {
            return hide;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Callback for a single button tap.
     */
    public interface BtnClick {
        void onClick();
    }

    /**
     * One callback for each tappable part of the modal: the content image and the two bottom
     * buttons.
     */
    public interface Click {
        void onClickContentImage();
        void onClickLeftButton();
        void onClickRightButton();
    }
}
