/*
 * Searches the IM SDK's local messages across all conversations as the user types, using the
 * trimmed input as a single keyword. It first loads up to 500 conversations into a map so each
 * result row can show that conversation's name and avatar; a keyword typed before then is parked
 * and replayed once the map exists. A generation counter lets each new input invalidate earlier
 * in-flight searches. showResult pushes rows, count and highlight text to SearchMessageAdapter,
 * and tapping a row hands off by broadcast.
 */
package com.tencent.qcloud.tuikit.tuisearch.ui.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.component.activities.BaseLightActivity;
import com.tencent.qcloud.tuicore.event.EventAction;
import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;
import com.tencent.qcloud.tuikit.tuisearch.R;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.ui.view.SearchMessageAdapter;
import com.tencent.qcloud.tuikit.tuisearch.util.TUISearchLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局搜索（登记名 "SearchMainActivity"）：在所有会话的消息里搜关键词，每个有结果的会话一行；
 * 点一行广播 ACTION_SHOW_SEARCH_MESSAGE（Event_Data 为 SearchMessageBean），由首页打开会话内搜索
 */
public class SearchMainActivity extends BaseLightActivity {
    private static final String TAG = "SearchMainActivity";
    /**
     * Used both as the number of conversations fetched and as the page size of the single search
     * request.
     */
    private static final int CONVERSATION_COUNT = 500;

    private SearchMessageAdapter adapter;
    private View emptyView;
    // 会话 ID 到会话，用来给结果配名称和头像；加载完之前输入的关键词等加载完再搜
    private Map<String, V2TIMConversation> conversationMap;
    private String pendingKeyword;
    /**
     * Bumped on every search call, empty input included, so any reply carrying an older value is
     * ignored.
     */
    private int searchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main_activity);
        emptyView = findViewById(R.id.search_empty);
        RecyclerView resultList = findViewById(R.id.search_result);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchMessageAdapter(this);
        resultList.setAdapter(adapter);
        // The position indexes the adapter's current data source, which showResult replaces as a
        // whole.
        adapter.setOnItemClickListener((itemView, position) -> showConversationMessages(adapter.getDataSource().get(position)));
        findViewById(R.id.search_cancel).setOnClickListener(v -> finish());
        EditText searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change searches at once; input of only spaces trims to empty and
                // clears the results.
                search(s.toString().trim());
            }
        });
        loadConversations();
    }

    /**
     * Fetches one batch of up to CONVERSATION_COUNT conversations from offset 0. Either way
     * conversationMap becomes non-null, so search stops parking keywords. On success a parked
     * keyword is searched now; on failure, rows searched later fall back to the bare chat ID and
     * an empty avatar.
     */
    private void loadConversations() {
        V2TIMManager.getConversationManager().getConversationList(0, CONVERSATION_COUNT, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult result) {
                conversationMap = new HashMap<>();
                for (V2TIMConversation conversation : result.getConversationList()) {
                    conversationMap.put(conversation.getConversationID(), conversation);
                }
                if (pendingKeyword != null) {
                    search(pendingKeyword);
                }
            }

            @Override
            public void onError(int code, String desc) {
                TUISearchLog.e(TAG, "getConversationList failed: " + code + " " + desc);
                conversationMap = new HashMap<>();
            }
        });
    }

    /**
     * 空关键词清空结果；正在进行的搜索在输入变化后作废
     */
    private void search(String keyword) {
        // The counter moves before the empty check, so clearing the box also cancels a reply still
        // on its way.
        searchGeneration++;
        final int generation = searchGeneration;
        if (TextUtils.isEmpty(keyword)) {
            pendingKeyword = null;
            showResult(new ArrayList<>(), null);
            return;
        }
        // Until conversations load, only the latest keyword is kept; earlier ones are overwritten.
        if (conversationMap == null) {
            pendingKeyword = keyword;
            return;
        }
        pendingKeyword = null;
        List<String> keywordList = new ArrayList<>();
        keywordList.add(keyword);
        V2TIMMessageSearchParam param = new V2TIMMessageSearchParam();
        param.setKeywordList(keywordList);
        // No conversation ID is set, so the SDK searches all conversations, returning up to
        // CONVERSATION_COUNT result items in one request.
        param.setPageIndex(0);
        param.setPageSize(CONVERSATION_COUNT);
        V2TIMManager.getMessageManager().searchLocalMessages(param, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult result) {
                if (generation != searchGeneration) {
                    return;
                }
                List<SearchDataBean> rows = new ArrayList<>();
                // One row per result item, that is, per conversation with hits.
                for (V2TIMMessageSearchResultItem item : result.getMessageSearchResultItems()) {
                    rows.add(convert(item));
                }
                showResult(rows, keyword);
            }

            @Override
            public void onError(int code, String desc) {
                if (generation == searchGeneration) {
                    TUISearchLog.e(TAG, "searchLocalMessages failed: " + code + " " + desc);
                    // A failed search shows the empty state for this keyword rather than leaving
                    // the previous rows.
                    showResult(new ArrayList<>(), keyword);
                }
            }
        });
    }

    /**
     * A null keyword marks the cleared state: no highlight text and the empty view hidden. With a
     * keyword and no rows, the empty view shows.
     */
    private void showResult(List<SearchDataBean> rows, String keyword) {
        adapter.setText(keyword);
        adapter.onTotalCountChanged(rows.size());
        adapter.onDataSourceChanged(rows);
        emptyView.setVisibility(keyword != null && rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 一个会话的结果：只有一条时显示这条消息，多条时显示条数
     */
    private SearchDataBean convert(V2TIMMessageSearchResultItem item) {
        String conversationId = item.getConversationID();
        boolean isGroup = conversationId.startsWith("group_");
        // For "c2c_u1" both the chat ID and the icon ID become "u1".
        String chatId = conversationId.substring(isGroup ? "group_".length() : "c2c_".length());
        SearchDataBean bean = new SearchDataBean();
        bean.setConversationId(conversationId);
        bean.setGroup(isGroup);
        bean.setChatId(chatId);
        bean.setIconId(chatId);
        V2TIMConversation conversation = conversationMap.get(conversationId);
        // A one-to-one conversation with the login user is titled 文件传输助手. Otherwise the title is
        // the conversation's show name, or the chat ID when the conversation is not in the map or
        // has no name.
        if (!isGroup && TextUtils.equals(chatId, TUILogin.getLoginUser())) {
            bean.setTitle("文件传输助手");
        } else {
            bean.setTitle(conversation == null || TextUtils.isEmpty(conversation.getShowName()) ? chatId : conversation.getShowName());
        }
        bean.setIconUrl(conversation == null ? "" : conversation.getFaceUrl());
        // A single hit shows that message's ID, text and time. A count of 3 gives the subtitle
        // "3条相关聊天记录" and leaves the timestamp at 0, so no time is shown. A count of 1 with an
        // empty message list also takes the count branch.
        if (item.getMessageCount() == 1 && !item.getMessageList().isEmpty()) {
            TUIMessageBean message = ChatMessageParser.parseMessage(item.getMessageList().get(0));
            bean.setMessageId(message.getId());
            bean.setSubTitle(message.getExtra());
            bean.setTimestamp(message.getMessageTime());
        } else {
            bean.setSubTitle(item.getMessageCount() + "条相关聊天记录");
        }
        return bean;
    }

    /**
     * Fills SearchMessageBean with the user ID for a one-to-one chat or the group ID for a group,
     * leaving the other null, plus the row title as the name; this activity is not finished.
     */
    private void showConversationMessages(SearchDataBean bean) {
        SearchMessageBean searchMessageBean = new SearchMessageBean(bean.isGroup(), bean.isGroup() ? null : bean.getChatId(),
                bean.isGroup() ? bean.getChatId() : null, bean.getTitle());
        sendBroadcast(new Intent(EventAction.ACTION_SHOW_SEARCH_MESSAGE).putExtra(EventAction.EVENT_DATA, searchMessageBean));
    }
}
