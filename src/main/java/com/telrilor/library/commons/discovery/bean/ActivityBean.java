/*
 * Plain serializable holder for an activity's numeric id, title and link URL.
 */
package com.telrilor.library.commons.discovery.bean;

import java.io.Serializable;

public class ActivityBean implements Serializable {

    public int id;
    public String title;
    public String linkUrl;
}
