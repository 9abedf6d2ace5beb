/*
 * Paged request that adds a time value to the page size and page number passed on to
 * FriendRequest.
 */
package com.telrilor.library.commons.discovery.bean;

import com.telrilor.library.commons.discovery.bean.request.FriendRequest;

public class DiscoveryRequest extends FriendRequest {
    public long time;

    public DiscoveryRequest(int pageSize, int pageNo) {
        super(pageSize, pageNo);
    }
}
