/*
 * Settings for the home top bar, the store top bars and the bottom tabs, inside the usual status,
 * msg and data envelope. Most values are plain strings with nothing parsed or checked here.
 * Backgrounds come in pairs: a background value with a matching ...Type string beside it, and a
 * reader has to take the two fields together. The five bottom tabs share one LinkBean shape with a
 * selected and a normal image and font, and the search box has its own TopSearchBean.
 */
package com.jalronex.tinsecret.gsonResponse;

/**
 * Styling of the home top bar and the bottom tabs.
 */
public class HomeSettingResponse {
    /**
     * Top-level flag, separate from whether data is present; data can be null even when this is
     * true.
     */
    private boolean status;
    private String msg;
    private DataBean data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The top-bar fields up to topSearch are plain strings, null when absent.
         */
        private String topScan;
        private String topCenterImg;
        private String topNotifyBar;
        private String topNotifyDot;
        /**
         * Read together with topBackgroundType; this class does not say how the type selects the
         * meaning of the value.
         */
        private String topBackground;
        private String topBackgroundType;
        /**
         * Null when absent, so check it before reading the search box's colours or icon.
         */
        private TopSearchBean topSearch;
        /**
         * Bottom-bar background, paired with buttomBackgroundType the same way the top bar pairs
         * its fields.
         */
        private String buttomBackground;
        private String buttomBackgroundType;
        /**
         * These five LinkBean fields are the bottom tabs, each with its own selected and normal
         * look; any of them can be null on its own.
         */
        private LinkBean buttomIndexLink;
        private LinkBean buttomHandpickLink;
        private LinkBean buttomStoreLink;
        private LinkBean buttomIMLink;
        private LinkBean buttomSettingLink;
        /**
         * Backgrounds of the store top bars, each a value and ...Type pair like topBackground.
         */
        private String topTsgStoreBackground;
        private String topTsgStoreBackgroundType;
        private String topTlifeStoreBackground;
        private String topTlifeStoreBackgroundType;
        private String topTgoldStoreBackground;
        private String topTgoldStoreBackgroundType;
        private String topTmmStoreBackground;
        private String topTmmStoreBackgroundType;
        /**
         * The last background pair; its fields follow the same null-when-absent rule.
         */
        private String topO2oStoreBackground;
        private String topO2oStoreBackgroundType;

        public String getTopScan() {
            return topScan;
        }

        public void setTopScan(String topScan) {
            this.topScan = topScan;
        }

        public String getTopCenterImg() {
            return topCenterImg;
        }

        public void setTopCenterImg(String topCenterImg) {
            this.topCenterImg = topCenterImg;
        }

        public String getTopNotifyBar() {
            return topNotifyBar;
        }

        public void setTopNotifyBar(String topNotifyBar) {
            this.topNotifyBar = topNotifyBar;
        }

        public String getTopNotifyDot() {
            return topNotifyDot;
        }

        public void setTopNotifyDot(String topNotifyDot) {
            this.topNotifyDot = topNotifyDot;
        }

        public String getTopBackground() {
            return topBackground;
        }

        public void setTopBackground(String topBackground) {
            this.topBackground = topBackground;
        }

        /**
         * Returns the raw type string as received; callers compare it themselves.
         */
        public String getTopBackgroundType() {
            return topBackgroundType;
        }

        public void setTopBackgroundType(String topBackgroundType) {
            this.topBackgroundType = topBackgroundType;
        }

        /**
         * May return null; nothing here substitutes a default.
         */
        public TopSearchBean getTopSearch() {
            return topSearch;
        }

        public void setTopSearch(TopSearchBean topSearch) {
            this.topSearch = topSearch;
        }

        public String getButtomBackground() {
            return buttomBackground;
        }

        public void setButtomBackground(String buttomBackground) {
            this.buttomBackground = buttomBackground;
        }

        public String getButtomBackgroundType() {
            return buttomBackgroundType;
        }

        public void setButtomBackgroundType(String buttomBackgroundType) {
            this.buttomBackgroundType = buttomBackgroundType;
        }

        /**
         * Like the other tab getters, this returns the stored object as is, so a change to it
         * shows through this holder.
         */
        public LinkBean getButtomIndexLink() {
            return buttomIndexLink;
        }

        public void setButtomIndexLink(LinkBean buttomIndexLink) {
            this.buttomIndexLink = buttomIndexLink;
        }

        public LinkBean getButtomHandpickLink() {
            return buttomHandpickLink;
        }

        public void setButtomHandpickLink(LinkBean buttomHandpickLink) {
            this.buttomHandpickLink = buttomHandpickLink;
        }

        public LinkBean getButtomStoreLink() {
            return buttomStoreLink;
        }

        public void setButtomStoreLink(LinkBean buttomStoreLink) {
            this.buttomStoreLink = buttomStoreLink;
        }

        public LinkBean getButtomIMLink() {
            return buttomIMLink;
        }

        public void setButtomIMLink(LinkBean buttomIMLink) {
            this.buttomIMLink = buttomIMLink;
        }

        public LinkBean getButtomSettingLink() {
            return buttomSettingLink;
        }

        public void setButtomSettingLink(LinkBean buttomSettingLink) {
            this.buttomSettingLink = buttomSettingLink;
        }

        public String getTopTsgStoreBackground() {
            return topTsgStoreBackground;
        }

        public void setTopTsgStoreBackground(String topTsgStoreBackground) {
            this.topTsgStoreBackground = topTsgStoreBackground;
        }

        public String getTopTsgStoreBackgroundType() {
            return topTsgStoreBackgroundType;
        }

        public void setTopTsgStoreBackgroundType(String topTsgStoreBackgroundType) {
            this.topTsgStoreBackgroundType = topTsgStoreBackgroundType;
        }

        public String getTopTlifeStoreBackground() {
            return topTlifeStoreBackground;
        }

        public void setTopTlifeStoreBackground(String topTlifeStoreBackground) {
            this.topTlifeStoreBackground = topTlifeStoreBackground;
        }

        public String getTopTlifeStoreBackgroundType() {
            return topTlifeStoreBackgroundType;
        }

        public void setTopTlifeStoreBackgroundType(String topTlifeStoreBackgroundType) {
            this.topTlifeStoreBackgroundType = topTlifeStoreBackgroundType;
        }

        public String getTopTgoldStoreBackground() {
            return topTgoldStoreBackground;
        }

        public void setTopTgoldStoreBackground(String topTgoldStoreBackground) {
            this.topTgoldStoreBackground = topTgoldStoreBackground;
        }

        public String getTopTgoldStoreBackgroundType() {
            return topTgoldStoreBackgroundType;
        }

        public void setTopTgoldStoreBackgroundType(String topTgoldStoreBackgroundType) {
            this.topTgoldStoreBackgroundType = topTgoldStoreBackgroundType;
        }

        public String getTopTmmStoreBackground() {
            return topTmmStoreBackground;
        }

        public void setTopTmmStoreBackground(String topTmmStoreBackground) {
            this.topTmmStoreBackground = topTmmStoreBackground;
        }

        public String getTopTmmStoreBackgroundType() {
            return topTmmStoreBackgroundType;
        }

        public void setTopTmmStoreBackgroundType(String topTmmStoreBackgroundType) {
            this.topTmmStoreBackgroundType = topTmmStoreBackgroundType;
        }

        public String getTopO2oStoreBackground() {
            return topO2oStoreBackground;
        }

        public void setTopO2oStoreBackground(String topO2oStoreBackground) {
            this.topO2oStoreBackground = topO2oStoreBackground;
        }

        public String getTopO2oStoreBackgroundType() {
            return topO2oStoreBackgroundType;
        }

        public void setTopO2oStoreBackgroundType(String topO2oStoreBackgroundType) {
            this.topO2oStoreBackgroundType = topO2oStoreBackgroundType;
        }

        /**
         * Search-box look: background, font colour and icon, all as strings.
         */
        public static class TopSearchBean {
            private String background;
            /**
             * The colour stays text; nothing here parses it into a colour value.
             */
            private String fontColor;
            private String icon;

            public String getBackground() {
                return background;
            }

            public void setBackground(String background) {
                this.background = background;
            }

            public String getFontColor() {
                return fontColor;
            }

            public void setFontColor(String fontColor) {
                this.fontColor = fontColor;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }
        }

        /**
         * One bottom tab's look in two states: selected and normal, each with an image and a
         * FontBean.
         */
        public static class LinkBean {
            private String selectImg;
            private String normalImg;
            private FontBean selectFont;
            /**
             * Normal-state font; its getter and setter carry the same spelling as the field.
             */
            private FontBean noramlFont;

            public String getSelectImg() {
                return selectImg;
            }

            public void setSelectImg(String selectImg) {
                this.selectImg = selectImg;
            }

            public String getNormalImg() {
                return normalImg;
            }

            public void setNormalImg(String normalImg) {
                this.normalImg = normalImg;
            }

            public FontBean getSelectFont() {
                return selectFont;
            }

            public void setSelectFont(FontBean selectFont) {
                this.selectFont = selectFont;
            }

            /**
             * Null when absent, so the normal state may have no font data even when the selected
             * state has some.
             */
            public FontBean getNoramlFont() {
                return noramlFont;
            }

            public void setNoramlFont(FontBean noramlFont) {
                this.noramlFont = noramlFont;
            }
        }

        /**
         * Tab label text in value and its colour in color, both strings.
         */
        public static class FontBean {
            private String color;
            /**
             * The label text as received; null when absent.
             */
            private String value;

            public String getColor() {
                return color;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }
}
