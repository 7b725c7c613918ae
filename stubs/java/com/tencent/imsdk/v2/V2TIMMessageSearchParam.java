/*
 * Stand-in for the chat SDK (com.tencent.imsdk), which no registry here serves: what searchLocalMessages looks for.
 * Times are seconds: the search runs back from searchTimePosition (0 = now) over searchTimePeriod (0 = no limit).
 */
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMMessageSearchParam {
    private String conversationID;
    private List<String> keywordList;
    private List<Integer> messageTypeList;
    private long searchTimePosition;
    private long searchTimePeriod;
    private int pageIndex;
    private int pageSize = 100;

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public void setKeywordList(List<String> keywordList) {
        this.keywordList = keywordList;
    }

    public void setMessageTypeList(List<Integer> messageTypeList) {
        this.messageTypeList = messageTypeList;
    }

    public void setSearchTimePosition(long searchTimePosition) {
        this.searchTimePosition = searchTimePosition;
    }

    public void setSearchTimePeriod(long searchTimePeriod) {
        this.searchTimePeriod = searchTimePeriod;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
