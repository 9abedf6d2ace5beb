/*
 * Holds two lists of advertisement entries, with text, image and link strings per entry.
 */
package com.telrilor.library.commons.bean.lib;

import java.util.List;

public class AdData {

    public List<Ad> searchword;
    public List<Ad> gift_talk;

    /**
     * Non-static inner class, so building an Ad needs an enclosing AdData.
     */
    public class Ad {
        public String name;
        public String imageUrl;
        public String linkUrl;
        public String content;
        public String title;
        public String startTime;
        public String endTime;
        public boolean isChoose;

    }
}
