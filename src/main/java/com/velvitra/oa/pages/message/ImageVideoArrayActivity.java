/*
 * Lists a conversation's images and videos grouped by calendar month. It starts from the
 * PreviewBean list passed in the intent or, when that is empty, from a local search of image and
 * video messages. mShowMessageList is the flat, oldest-first source; every load merges into it,
 * then getShowData rebuilds the month sections and renumbers each bean's position, and the adapter
 * receives both the flat list and the sections. Pull-to-refresh runs searchLocalOldMessage to
 * prepend an earlier window, and load-more runs searchLocalNewMessage to append a later one. Each
 * direction has its own in-flight flag, and each disables the other gesture until its callback
 * turns it back on.
 */
package com.velvitra.oa.pages.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.bean.ImageVideoArrayBean;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.message.adapter.ImageVideoArrayAdapter;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ImageShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PreviewBean;
import com.tencent.qcloud.tuikit.tuichat.bean.VideoShowBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.VideoMessageBean;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageVideoArrayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerMessage;
    private ImageVideoArrayAdapter imageVideoArrayAdapter;
    /**
     * Flat, time-ordered list that the beans' position values refer to. onCreate replaces it with
     * the intent's list, or with an empty one when the extra is absent.
     */
    private List<PreviewBean> mShowMessageList = new ArrayList<>();
    private String mConversationID;
    /**
     * In-flight guards, one per direction, that drop a repeat request while the same direction is
     * still loading.
     */
    private boolean isNewMessageLoading = false;
    private boolean isOldMessageLoading = false;

    public static void startActivity(Context context, List<PreviewBean> imageVideoList, String conversationID, String conversationName) {
        Intent intent = new Intent(context, ImageVideoArrayActivity.class);
        // The cast throws ClassCastException unless the caller passes an ArrayList, since the
        // extra is stored as Serializable.
        intent.putExtra("Event_Data", (ArrayList<PreviewBean>) imageVideoList);
        intent.putExtra("CONVERSATION_ID", conversationID);
        intent.putExtra("CONVERSATION_NAME", conversationName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_video_array);
        ImmersionBar.with(this).titleBarMarginTop(findViewById(R.id.toolbar)).statusBarDarkFont(true).init();
        findViewById(R.id.viewGoBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("图片及视频");
        // Unchecked cast back from Serializable; the empty-list branch below covers a missing
        // extra.
        mShowMessageList = (List<PreviewBean>) getIntent().getSerializableExtra("Event_Data");
        if (mShowMessageList == null) {
            mShowMessageList = new ArrayList<>();
        }
        mConversationID = getIntent().getStringExtra("CONVERSATION_ID");
        recyclerMessage = findViewById(R.id.recyclerMessage);
        recyclerMessage.setLayoutManager(new LinearLayoutManager(this));
        imageVideoArrayAdapter = new ImageVideoArrayAdapter();
        recyclerMessage.setAdapter(imageVideoArrayAdapter);
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        imageVideoArrayAdapter.setPreviewBeanList(mShowMessageList);
        imageVideoArrayAdapter.setConversationName(getIntent().getStringExtra("CONVERSATION_NAME"));
        imageVideoArrayAdapter.setConversationID(mConversationID);
        // Load-more stays off until an old-message search has finished, so a scroll to the end
        // cannot start an append before then.
        imageVideoArrayAdapter.getLoadMoreModule().setEnableLoadMore(false);
        imageVideoArrayAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        imageVideoArrayAdapter.getLoadMoreModule().setEnableLoadMoreEndClick(false);
        imageVideoArrayAdapter.getLoadMoreModule().setOnLoadMoreListener(this);
        if (mShowMessageList == null || mShowMessageList.isEmpty()) {
            // Posted so the refresh spinner is set after the layout is attached; the first window
            // is then fetched.
            swipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                    searchLocalOldMessage();
                }
            });
        } else {
            imageVideoArrayAdapter.setList(getShowData(mShowMessageList));
        }
    }

    /**
     * Fetches up to 100 local image and video messages earlier than the first shown item and
     * prepends them.
     */
    private void searchLocalOldMessage() {
        if (isOldMessageLoading) {
            return;
        }
        isOldMessageLoading = true;
        V2TIMMessageSearchParam searchParam = new V2TIMMessageSearchParam();
        searchParam.setConversationID(mConversationID);
        List<Integer> messageTypeList = new ArrayList<>();
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        searchParam.setMessageTypeList(messageTypeList);
        if (mShowMessageList == null || mShowMessageList.size() == 0) {
            searchParam.setSearchTimePeriod(0L);
        } else {
            // The anchor is one second before the earliest shown time, so that item is not matched
            // again. Times are in seconds, as getShowData multiplies them by 1000.
            searchParam.setSearchTimePosition(mShowMessageList.get(0).getTime() - 1);
            // Fourteen days in seconds minus one: 14 * 24 * 60 * 60 = 1209600, giving 1209599.
            searchParam.setSearchTimePeriod(14 * 24 * 60 * 60 - 1);
        }
        searchParam.setPageSize(100);
        V2TIMManager.getMessageManager().searchLocalMessages(searchParam, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult v2TIMMessageSearchResult) {
                if (v2TIMMessageSearchResult != null) {
                    if (v2TIMMessageSearchResult.getMessageSearchResultItems() != null && v2TIMMessageSearchResult.getMessageSearchResultItems().size() > 0) {
                        // Only the first result item is read, since the search names a single
                        // conversation.
                        List<V2TIMMessage> v2TIMMessages = v2TIMMessageSearchResult.getMessageSearchResultItems().get(0).getMessageList();
                        List<TUIMessageBean> loadMessageList = ChatMessageParser.parseMessageList(v2TIMMessages);
                        // Reversed so the page has the same order as mShowMessageList before it is
                        // prepended.
                        Collections.reverse(loadMessageList);
                        List<PreviewBean> showData = getPreviewData(loadMessageList);
                        // Prepending shifts every existing index, so positions and month sections
                        // are rebuilt from the whole list, not just the new page.
                        mShowMessageList.addAll(0, showData);
                        imageVideoArrayAdapter.setPreviewBeanList(mShowMessageList);
                        imageVideoArrayAdapter.setList(getShowData(mShowMessageList));
                        recyclerMessage.scrollToPosition(getSectionPosition(showData.size()));
                    }
                }
                // Both outcomes clear the flag, stop the spinner and switch load-more back on
                // after onRefresh switched it off.
                isOldMessageLoading = false;
                swipeLayout.setRefreshing(false);
                imageVideoArrayAdapter.getLoadMoreModule().setEnableLoadMore(true);
            }

            @Override
            public void onError(int code, String desc) {
                isOldMessageLoading = false;
                swipeLayout.setRefreshing(false);
                imageVideoArrayAdapter.getLoadMoreModule().setEnableLoadMore(true);
            }
        });
    }

    /**
     * Fetches the window after the last shown item and appends it. It reads the last element, so
     * it relies on mShowMessageList holding at least one item.
     */
    private void searchLocalNewMessage() {
        if (isNewMessageLoading) {
            return;
        }
        isNewMessageLoading = true;
        V2TIMMessageSearchParam searchParam = new V2TIMMessageSearchParam();
        searchParam.setConversationID(mConversationID);
        List<Integer> messageTypeList = new ArrayList<>();
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        messageTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        searchParam.setMessageTypeList(messageTypeList);
        // The anchor is the last shown time plus 1209600 seconds and the period is 1209599.
        // Counting back from the anchor, the window starts one second after the last item: for t =
        // 1000 it spans 1001 to 1210600.
        searchParam.setSearchTimePosition(mShowMessageList.get(mShowMessageList.size() - 1).getTime() + 14 * 24 * 60 * 60);
        searchParam.setSearchTimePeriod(14 * 24 * 60 * 60 - 1);
        searchParam.setPageSize(100);
        V2TIMManager.getMessageManager().searchLocalMessages(searchParam, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult v2TIMMessageSearchResult) {
                if (v2TIMMessageSearchResult != null && v2TIMMessageSearchResult.getMessageSearchResultItems() != null
                        && v2TIMMessageSearchResult.getMessageSearchResultItems().size() > 0) {
                    List<V2TIMMessage> v2TIMMessages = v2TIMMessageSearchResult.getMessageSearchResultItems().get(0).getMessageList();
                    List<TUIMessageBean> loadMessageList = ChatMessageParser.parseMessageList(v2TIMMessages);
                    // Chooses between marking the load complete, which allows a further load, and
                    // ending it. loadMoreEnd(true) hides the end footer.
                    if (loadMessageList.size() >= 100) {
                        imageVideoArrayAdapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        imageVideoArrayAdapter.getLoadMoreModule().loadMoreEnd(true);
                    }
                    // Reversed into the same order as the list before the page is appended after
                    // everything shown.
                    Collections.reverse(loadMessageList);
                    List<PreviewBean> showData = getPreviewData(loadMessageList);
                    mShowMessageList.addAll(showData);
                    imageVideoArrayAdapter.setPreviewBeanList(mShowMessageList);
                    imageVideoArrayAdapter.setList(getShowData(mShowMessageList));
                    recyclerMessage.scrollToPosition(getSectionPosition(mShowMessageList.size() - showData.size() - 1));
                } else {
                    imageVideoArrayAdapter.getLoadMoreModule().loadMoreEnd(true);
                }
                isNewMessageLoading = false;
                // Re-enables pull-to-refresh, which onLoadMore switched off for the duration of
                // the append.
                swipeLayout.setEnabled(true);
            }

            @Override
            public void onError(int code, String desc) {
                isNewMessageLoading = false;
                swipeLayout.setEnabled(true);
                // On error, the load is marked complete rather than ended, so a later scroll can
                // try again.
                imageVideoArrayAdapter.getLoadMoreModule().loadMoreComplete();
            }
        });
    }

    /**
     * Converts parsed messages into PreviewBeans in the same order. Type 1 marks an image and type
     * 2 a video; null entries and other message kinds are dropped.
     */
    private List<PreviewBean> getPreviewData(List<TUIMessageBean> list) {
        List<PreviewBean> previewBeanList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TUIMessageBean messageBean = list.get(i);
            if (messageBean != null) {
                PreviewBean bean = new PreviewBean();
                bean.setTime(messageBean.getMessageTime());
                bean.setMessageID(messageBean.getId());
                if (messageBean instanceof ImageMessageBean) {
                    ImageShowBean imageShowBean = new ImageShowBean();
                    imageShowBean.setMessageInfo(messageBean);
                    bean.setImageBean(imageShowBean);
                    bean.setType(PreviewBean.TYPE_IMAGE);
                    previewBeanList.add(bean);
                } else if (messageBean instanceof VideoMessageBean) {
                    VideoMessageBean videoMessageBean = (VideoMessageBean) messageBean;
                    VideoShowBean videoShowBean = new VideoShowBean();
                    videoShowBean.setMessageInfo(messageBean);
                    // The video duration is stored as a preformatted display string.
                    videoShowBean.setDuration(DateTimeUtil.formatSecondsTo00(videoMessageBean.getDuration()));
                    bean.setVideoBean(videoShowBean);
                    bean.setType(PreviewBean.TYPE_VIDEO);
                    previewBeanList.add(bean);
                }
            }
        }
        return previewBeanList;
    }

    /**
     * Groups consecutive beans by the yyyy-MM month of their time, so the input must be sorted for
     * each month to form one section. For example, March, March, April gives sections of 2 and 1.
     * Each bean's position is set to its index in this flat list.
     */
    private List<ImageVideoArrayBean> getShowData(List<PreviewBean> list) {
        List<ImageVideoArrayBean> showData = new ArrayList<>();
        ImageVideoArrayBean item = null;
        String time = "";
        for (int i = 0; i < list.size(); i++) {
            PreviewBean bean = list.get(i);
            bean.setPosition(i);
            // A bean whose month differs from the running month opens a new section; otherwise it
            // joins the current one.
            if (time == null || (time != null && !TimeUtils.millis2String(bean.getTime() * 1000L, "yyyy-MM").equals(time))) {
                time = TimeUtils.millis2String(bean.getTime() * 1000L, "yyyy-MM");
                item = new ImageVideoArrayBean();
                item.setDate(time);
                item.setShowData(new ArrayList<PreviewBean>());
                item.getShowData().add(bean);
                showData.add(item);
            } else if (item != null) {
                item.getShowData().add(bean);
            }
        }
        return showData;
    }

    /**
     * The adapter's rows are month sections: this is the row that holds the item at this index of
     * mShowMessageList. An index past the last item (the first load) gives no row, which scrolls
     * nowhere.
     */
    private int getSectionPosition(int position) {
        int section = 0;
        while (section < imageVideoArrayAdapter.getData().size()
                && imageVideoArrayAdapter.getItem(section).getShowData().get(0).getPosition() <= position) {
            section++;
        }
        return position < mShowMessageList.size() ? section - 1 : RecyclerView.NO_POSITION;
    }

    /**
     * Turns load-more off while an earlier window loads; either callback of searchLocalOldMessage
     * turns it back on.
     */
    @Override
    public void onRefresh() {
        searchLocalOldMessage();
        imageVideoArrayAdapter.getLoadMoreModule().setEnableLoadMore(false);
    }

    @Override
    public void onLoadMore() {
        swipeLayout.setEnabled(false);
        searchLocalNewMessage();
    }
}
