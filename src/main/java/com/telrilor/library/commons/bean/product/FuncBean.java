/*
 * Serializable wrapper around a list of entries, each with a name, an icon URL and a link URL, all
 * held as public fields.
 */
package com.telrilor.library.commons.bean.product;

import java.io.Serializable;
import java.util.List;

/**
 * 功能入口列表 /api/dolphin/list 的返回数据
 */
public class FuncBean implements Serializable {

    public List<Func> list;

    public static class Func implements Serializable {
        public String name;
        public String iconUrl;
        public String linkUrl;
    }
}
