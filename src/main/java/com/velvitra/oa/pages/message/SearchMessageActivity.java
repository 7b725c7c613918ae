/*
 * Searches the messages of one chat, either a group or a one-to-one conversation, for the text
 * typed into the search box, and shows the results in a paged list or an empty-state panel. The
 * chat comes from the SearchMessageBean passed in through startActivity, and initView turns it
 * into the conversation ID that every query uses. Each text change resets the page to 0 and runs a
 * fresh search and highlight update. Scrolling down asks the presenter for the next page through
 * the list's load-more handler. Both search paths share pageIndex, mKeyWords and mConversationId.
 */
package com.velvitra.oa.pages.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.view.FontIconTextView;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuicore.event.SearchMessageBean;
import com.tencent.qcloud.tuikit.tuisearch.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.presenter.SearchMoreMsgPresenter;
import com.tencent.qcloud.tuikit.tuisearch.ui.view.PageRecycleView;
import com.tencent.qcloud.tuikit.tuisearch.ui.view.SearchMessageAdapter;
import com.tencent.qcloud.tuikit.tuisearch.util.TUISearchLog;
import com.tencent.qcloud.tuikit.tuisearch.util.TUISearchUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageActivity extends BaseActivity {
    private PageRecycleView recyclerMessage;
    private EditText evSearch;
    private FontIconTextView tvInputClear;
    private SearchMessageAdapter mMessageRcSearchAdapter;
    private SearchMoreMsgPresenter presenter;
    /**
     * Zero-based page last requested; every text change sets it back to 0, and loadMore raises it
     * by one before asking for that page.
     */
    private int pageIndex = 0;
    /**
     * Trimmed text of the search box, kept so loadMore can repeat the same query for later pages.
     */
    private String mKeyWords;
    /**
     * Built in initView from the group or user ID; stays null if the activity was started without
     * a bean.
     */
    private String mConversationId;
    private SearchMessageBean searchMessageBean;
    private LinearLayout lvImageVideoGroup;
    private boolean mIsGroup;

    /**
     * The bean goes in under the "Event_Data" key, the same key initView reads it back from, so
     * the two must stay equal.
     */
    public static void startActivity(Context context, SearchMessageBean searchMessageBean) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra("Event_Data", searchMessageBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_message);
        // Adds a top margin to the toolbar so it sits below the status bar, and switches the
        // status bar to dark icons and text.
        ImmersionBar.with(this).titleBarMarginTop(findViewById(R.id.toolbar))
                .statusBarDarkFont(true).init();

        evSearch = findViewById(R.id.evSearch);
        tvInputClear = findViewById(R.id.tvInputClear);
        recyclerMessage = findViewById(R.id.recyclerMessage);
        lvImageVideoGroup = findViewById(R.id.lvImageVideoGroup);
        recyclerMessage.setLayoutManager(new LinearLayoutManager(this));
        // Registered before initView, but it only fires when the text changes, and by then the
        // presenter and adapter already exist.
        evSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text. Clearing the box also lands
                // here and runs a search and a highlight reset for an empty keyword.
                if (s.length() == 0) {
                    tvInputClear.setVisibility(View.GONE);
                } else {
                    tvInputClear.setVisibility(View.VISIBLE);
                }
                mKeyWords = s.toString().trim();
                // A new keyword always starts from the first page, so the paging of an earlier
                // query is not continued.
                pageIndex = 0;
                recyclerMessage.setNestedScrollingEnabled(true);
                initData(mKeyWords);
                doChangeColor(mKeyWords);
            }
        });
        // Must follow the view lookups above, since it wires the adapter and listeners onto those
        // views.
        initView();
    }

    private void initPresenter() {
        presenter = new SearchMoreMsgPresenter();
        presenter.setAdapter(mMessageRcSearchAdapter);
    }

    private void initView() {
        // Creates the adapter only once, and before initPresenter, which hands this same adapter
        // to the presenter; reversing the order would give the presenter null.
        if (mMessageRcSearchAdapter == null) {
            mMessageRcSearchAdapter = new SearchMessageAdapter(this);
            recyclerMessage.setAdapter(mMessageRcSearchAdapter);
        }
        initPresenter();
        initListener();
        Intent intent = getIntent();
        if (intent != null) {
            SearchMessageBean searchMessageBean = (SearchMessageBean) intent.getSerializableExtra("Event_Data");
            this.searchMessageBean = searchMessageBean;
            pageIndex = 0;
            // Starts from an empty list with the conversation display off until the first search
            // returns.
            mMessageRcSearchAdapter.setSearchDataBean(null);
            mMessageRcSearchAdapter.setConversationVisible(false);
            if (searchMessageBean != null) {
                mIsGroup = searchMessageBean.isGroup();
                if (mIsGroup) {
                    // The boolean tells the helper whether the ID is a group ID, so group chats
                    // and one-to-one chats each map to their own conversation ID.
                    mConversationId = TUISearchUtils.getConversationIdByUserId(searchMessageBean.getGroupID(), true);
                } else {
                    mConversationId = TUISearchUtils.getConversationIdByUserId(searchMessageBean.getUserID(), false);
                }
            }
        }
    }

    private void doChangeColor(String s) {
        // An empty keyword clears the highlight by passing null; any other keyword is handed to
        // the adapter to mark in the results.
        if (s.equals("")) {
            mMessageRcSearchAdapter.setText(null);
        } else {
            mMessageRcSearchAdapter.setText(s);
        }
    }

    /**
     * Runs the search for one keyword at the current page. The callback only switches which view
     * is visible and does not itself put results into the adapter.
     */
    private void initData(String mKeyWords) {
        List<String> list = new ArrayList<String>() {{
            add(mKeyWords);
        }};
        presenter.searchMessage(list, mConversationId, pageIndex, new IUIKitCallback<List<SearchDataBean>>() {
            @Override
            public void onSuccess(List<SearchDataBean> searchDataBeanList) {
                mMessageRcSearchAdapter.setConversationVisible(false);
                // An empty first page means nothing matched, so the empty panel replaces the list;
                // any other result shows the list.
                if (searchDataBeanList.isEmpty() && pageIndex == 0) {
                    recyclerMessage.setVisibility(View.GONE);
                    lvImageVideoGroup.setVisibility(View.VISIBLE);
                } else {
                    recyclerMessage.setVisibility(View.VISIBLE);
                    lvImageVideoGroup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // On error the list is hidden and the panel is shown, the same state as a search
                // with no matches.
                lvImageVideoGroup.setVisibility(View.VISIBLE);
                recyclerMessage.setVisibility(View.GONE);
            }
        });

    }

    private void initListener() {

        tvInputClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                evSearch.setText("");
            }
        });

        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tvSearchImageVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image and video view for this conversation with an empty starting list
                // and the chat's name.
                ImageVideoArrayActivity.startActivity(SearchMessageActivity.this, new ArrayList<>(),
                        mConversationId, searchMessageBean.getChatName());
            }
        });

        if (mMessageRcSearchAdapter != null) {
            mMessageRcSearchAdapter.setOnItemClickListener(new SearchMessageAdapter.onItemClickListener() {
                @Override
                public void onClick(View itemView, int position) {
                    // A tap needs both the bean and a valid position. A tap with no bean is logged
                    // and ignored, and a position past the end of the data is dropped.
                    if (searchMessageBean == null) {
                        TUISearchLog.e("TAG", "mSearchDataBean == null");
                        return;
                    }

                    List<SearchDataBean> data = mMessageRcSearchAdapter.getDataSource();
                    if (data == null || position >= data.size()) {
                        return;
                    }
                    SearchDataBean searchDataBean = data.get(position);
                    // The chat name from the bean replaces whatever name the presenter put into
                    // the generated chat info before the chat is opened.
                    ChatInfo info = presenter.generateChatInfo(searchDataBean);
                    if (info != null && searchMessageBean != null) {
                        info.setChatName(searchMessageBean.getChatName());
                    }

                    TUISearchUtils.startChatActivity(info);
                }
            });
        }

        recyclerMessage.setLoadMoreMessageHandler(new PageRecycleView.OnLoadMoreHandler() {
            @Override
            public void loadMore() {
                List<String> list = new ArrayList<String>() {{
                    add(mKeyWords);
                }};
                // The pre-increment means the first load-more call asks for page 1, since initData
                // already fetched page 0.
                presenter.searchMessage(list, mConversationId, ++pageIndex, new IUIKitCallback<List<SearchDataBean>>() {
                    @Override
                    public void onSuccess(List<SearchDataBean> searchDataBeanList) {
                        if (searchDataBeanList.isEmpty() && pageIndex == 0) {
                            recyclerMessage.setVisibility(View.GONE);
                            lvImageVideoGroup.setVisibility(View.VISIBLE);
                        } else {
                            recyclerMessage.setVisibility(View.VISIBLE);
                            lvImageVideoGroup.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        recyclerMessage.setVisibility(View.GONE);
                        lvImageVideoGroup.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public boolean isListEnd(int position) {
                // With no adapter or no results there is nothing more to load, so the list counts
                // as ended.
                if (mMessageRcSearchAdapter == null || mMessageRcSearchAdapter.getTotalCount() == 0) {
                    return true;
                }
                // pages of 10 results each
                int total = mMessageRcSearchAdapter.getTotalCount();
                // Rounds up to whole pages: 25 results give 25 / 10 + 1 = 3 pages, 30 give exactly
                // 3, and 1 gives 1.
                int totalPage = total % 10 == 0 ? total / 10 : total / 10 + 1;
                // Returns "not ended" while the last page requested is below the page count. For
                // example, with 3 pages, pageIndex 2 is not the end and pageIndex 3 is.
                if (pageIndex < totalPage) {
                    return false;
                }
                return true;
            }
        });
    }
}
