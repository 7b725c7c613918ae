/*
 * Keywords are trimmed, and blank ones dropped, before the IM SDK's local message search is
 * queried. Pages are cached in a TreeMap keyed by page index, so publish rebuilds the full list in
 * page order even when replies arrive out of order. A generation counter, bumped on every page-0
 * request, lets late replies from an earlier search be discarded. Each SDK message becomes a
 * SearchDataBean titled with its sender's display name.
 */
package com.tencent.qcloud.tuikit.tuisearch.presenter;

import android.text.TextUtils;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.interfaces.ISearchMoreMsgAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 在一个会话里按关键词分页搜索消息（每页 10 条，最新的在前）。第 0 页开始一次新的搜索，之前还没返回的搜索作废；
 * 之后的页按页码拼在一起，列表与总数交给 adapter，回调拿到拼好的全部结果
 */
public class SearchMoreMsgPresenter {
    private static final String MODULE = "TUISearch";
    public static final int PAGE_SIZE = 10;

    private ISearchMoreMsgAdapter adapter;
    /**
     * Sorted by page index: with pages 0 and 1 stored, publish emits page 0's rows followed by
     * page 1's, whichever reply arrived first.
     */
    private final Map<Integer, List<SearchDataBean>> pages = new TreeMap<>();
    /**
     * Each request's callback captures the value current when the request was made and acts only
     * if it has not changed since.
     */
    private int searchGeneration;

    public void setAdapter(ISearchMoreMsgAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * pageIndex 0 starts over, and higher indexes add to the current search. The callback, if
     * non-null, receives the whole merged list rather than just the new page.
     */
    public void searchMessage(List<String> keywords, String conversationId, int pageIndex, IUIKitCallback<List<SearchDataBean>> callback) {
        List<String> keywordList = new ArrayList<>();
        for (String keyword : keywords) {
            // A keyword such as " hi " becomes "hi"; null, empty and whitespace-only entries are
            // dropped.
            if (!TextUtils.isEmpty(keyword) && !keyword.trim().isEmpty()) {
                keywordList.add(keyword.trim());
            }
        }
        if (pageIndex == 0) {
            searchGeneration++;
            pages.clear();
        }
        final int generation = searchGeneration;
        // With no usable keyword nothing is queried: the cache is emptied, and the adapter and
        // callback get an empty list with total 0.
        if (keywordList.isEmpty()) {
            pages.clear();
            publish(0, callback);
            return;
        }
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        param.setKeywordList(keywordList);
        param.setConversationID(conversationId);
        param.setPageIndex(pageIndex);
        param.setPageSize(PAGE_SIZE);
        V2TIMManager.getMessageManager().searchLocalMessages(param, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult result) {
                // A reply belonging to a superseded search is dropped without touching the cache.
                if (generation != searchGeneration) {
                    return;
                }
                List<SearchDataBean> page = new ArrayList<>();
                for (V2TIMMessageSearchResultItem item : result.getMessageSearchResultItems()) {
                    for (V2TIMMessage message : item.getMessageList()) {
                        page.add(convert(item.getConversationID(), message));
                    }
                }
                // Asking for the same index again replaces that page rather than duplicating its
                // rows.
                pages.put(pageIndex, page);
                publish(result.getTotalCount(), callback);
            }

            @Override
            public void onError(int code, String desc) {
                if (generation == searchGeneration && callback != null) {
                    callback.onError(MODULE, code, desc);
                }
            }
        });
    }

    /**
     * Concatenates the cached pages in ascending index order. The adapter gets the count and then
     * the list, and the callback comes last; a null adapter or callback is skipped.
     */
    private void publish(int totalCount, IUIKitCallback<List<SearchDataBean>> callback) {
        List<SearchDataBean> all = new ArrayList<>();
        for (List<SearchDataBean> page : pages.values()) {
            all.addAll(page);
        }
        if (adapter != null) {
            adapter.onTotalCountChanged(totalCount);
            adapter.onDataSourceChanged(all);
        }
        if (callback != null) {
            callback.onSuccess(all);
        }
    }

    /**
     * The chat ID is the conversation ID minus its prefix: "group_abc" gives group "abc", and
     * "c2c_u1" gives peer "u1". The icon is the sender's avatar, and the subtitle is the parsed
     * message's extra text.
     */
    private static SearchDataBean convert(String conversationId, V2TIMMessage message) {
        TUIMessageBean messageBean = ChatMessageParser.parseMessage(message);
        SearchDataBean bean = new SearchDataBean();
        boolean isGroup = conversationId.startsWith("group_");
        bean.setConversationId(conversationId);
        bean.setGroup(isGroup);
        bean.setChatId(conversationId.substring(isGroup ? "group_".length() : "c2c_".length()));
        bean.setMessageId(message.getMsgID());
        bean.setIconId(message.getSender());
        bean.setIconUrl(message.getFaceUrl());
        bean.setTitle(messageBean.getUserDisplayName());
        bean.setSubTitle(messageBean.getExtra());
        bean.setTimestamp(message.getTimestamp());
        return bean;
    }

    /**
     * 打开这条结果所在的聊天；聊天名称先用对方或群的 ID，调用者可以再设
     */
    public ChatInfo generateChatInfo(SearchDataBean searchDataBean) {
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(searchDataBean.isGroup() ? ChatInfo.TYPE_GROUP : ChatInfo.TYPE_C2C);
        chatInfo.setId(searchDataBean.getChatId());
        chatInfo.setChatName(searchDataBean.getChatId());
        return chatInfo;
    }
}
