/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: a page of search hits. In one
 * conversation totalCount counts messages; across all conversations it counts conversations.
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchResult {
    private int totalCount;
    private List<V2TIMMessageSearchResultItem> messageSearchResultItems;

    public int getTotalCount() {
        return totalCount;
    }

    public List<V2TIMMessageSearchResultItem> getMessageSearchResultItems() {
        return messageSearchResultItems;
    }
}
