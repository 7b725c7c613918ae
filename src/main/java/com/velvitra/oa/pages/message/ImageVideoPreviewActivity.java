/*
 * A horizontally paging viewer for the image and video messages of one conversation. startActivity
 * packs the preview list, the start index and the conversation id and name into the intent;
 * onCreate reads them back, feeds the adapter, jumps to the start index and loads neighbouring
 * messages. When paging settles on the first or last page, loadMoreMessageData searches the local
 * message store for older or newer image and video messages in a window of about two weeks. The
 * results are spliced into mShowMessageList, which the adapter and the loading code share. Scroll
 * callbacks release a playing video once it leaves the visible range, and lifecycle callbacks
 * pause, resume and release the shared GSY player.
 */
package com.velvitra.oa.pages.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.velvitra.oa.R;
import com.velvitra.oa.pages.base.BaseActivity;
import com.velvitra.oa.pages.message.adapter.ImageVideoPreviewAdapter;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageSearchParam;
import com.tencent.imsdk.v2.V2TIMMessageSearchResult;
import com.tencent.imsdk.v2.V2TIMMessageSearchResultItem;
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

public class ImageVideoPreviewActivity extends BaseActivity {

    private RecyclerView recyclerMessage;
    private LinearLayoutManager linearLayoutManager;
    private ImageVideoPreviewAdapter imageVideoAdapter;
    private PagerSnapHelper pagerSnapHelper;
    private int mShowPosition;
    private String mConversationID;

    /**
     * The list must really be an ArrayList at runtime or the cast throws; it travels as a
     * Serializable extra and is read back in onCreate.
     */
    public static void startActivity(Context context, List<PreviewBean> imageVideoList, int showPosition, String conversationID, String conversationName) {
        Intent intent = new Intent(context, ImageVideoPreviewActivity.class);
        intent.putExtra("Event_Data", (ArrayList) imageVideoList);
        intent.putExtra("POSITION", showPosition);
        intent.putExtra("CONVERSATION_ID", conversationID);
        intent.putExtra("CONVERSATION_NAME", conversationName);
        context.startActivity(intent);
    }

    private List<PreviewBean> mShowMessageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_video_preview);
        ImmersionBar.with(this).titleBarMarginTop(findViewById(R.id.recyclerMessage)).statusBarDarkFont(true).init();
        // This list is later grown with addAll and read with get(0), so it has to be mutable and
        // non-empty or the first load fails.
        mShowMessageList = (List<PreviewBean>) getIntent().getSerializableExtra("Event_Data");
        mShowPosition = getIntent().getIntExtra("POSITION", 0);
        mConversationID = getIntent().getStringExtra("CONVERSATION_ID");

        // The adapter starts empty; the real data is handed over only after the listeners are
        // attached, near the end of onCreate.
        imageVideoAdapter = new ImageVideoPreviewAdapter(this, new ArrayList<>());
        recyclerMessage = findViewById(R.id.recyclerMessage);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerMessage.setLayoutManager(linearLayoutManager);
        recyclerMessage.setAdapter(imageVideoAdapter);
        imageVideoAdapter.setConversationName(getIntent().getStringExtra("CONVERSATION_NAME"));
        imageVideoAdapter.setConversationID(mConversationID);
        // Stops touches from being split across several children, so one gesture drives only one
        // page.
        recyclerMessage.setMotionEventSplittingEnabled(false);

        pagerSnapHelper = new PagerSnapHelper();
        // With snapping, each settled scroll shows exactly one item, so
        // findFirstVisibleItemPosition in the idle callback is the current page.
        pagerSnapHelper.attachToRecyclerView(recyclerMessage);

        recyclerMessage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The mask strips the pointer index. A second finger going down
                // (ACTION_POINTER_DOWN) is consumed so it cannot drive the list, while every other
                // event passes through to the RecyclerView.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        return false;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        return true;
                }
                return false;
            }
        });

        recyclerMessage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int firstVisibleItem;
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The check runs only when scrolling is idle, not during a drag or fling, so
                // loading is considered once per settled page.
                if (recyclerMessage != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int position = ((LinearLayoutManager) recyclerMessage.getLayoutManager()).findFirstVisibleItemPosition();
                    // Settling again on the page already handled does nothing, which prevents
                    // repeated searches from small scrolls that snap back.
                    if (lastShowPosition != position) {
                        loadMoreMessageData(position);
                        lastShowPosition = position;
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();


                // A negative play position means nothing is playing.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {

                    int currentPosition = GSYVideoManager.instance().getPlayPosition();

                    // Only a player with this tag is released. For example, if the visible range
                    // is 4..4 and the video at 3 is playing, it is released and item 3 is rebound
                    // to reset its view.
                    if (GSYVideoManager.instance().getPlayTag().equals("RecyclerView2List")
                            && (currentPosition < firstVisibleItem || currentPosition > lastVisibleItem)) {

                        // A video in full-screen mode is not released while scrolling.
                        if (GSYVideoManager.isFullState(ImageVideoPreviewActivity.this)) {
                            return;
                        }
                        GSYVideoManager.releaseAllVideos();
                        imageVideoAdapter.notifyItemChanged(currentPosition);
                    }
                }
            }
        });

        imageVideoAdapter.setListData(mShowMessageList);
        // The start page is set as lastShowPosition and loaded directly, because jumping there
        // does not go through the idle callback's check.
        linearLayoutManager.scrollToPosition(mShowPosition);
        lastShowPosition = mShowPosition;
        loadMoreMessageData(mShowPosition);
    }

    /**
     * Starts at the opening page, so a swipe back to page 0 from the opening page still loads; a
     * repeated load is blocked by the loading flags.
     */
    private int lastShowPosition;

    private void loadMoreMessageData(int position) {
        // A one-item list is both the first and last page, so both directions load. With 5 items,
        // position 4 loads newer messages and position 0 loads older ones; positions 1 to 3 load
        // nothing.
        if (position == 0 && position == mShowMessageList.size() - 1) {
            searchLocalNewMessage();
            searchLocalOldMessage();
        } else if (position == 0) {
            searchLocalOldMessage();
        } else if (position == mShowMessageList.size() - 1) {
            searchLocalNewMessage();
        }
    }

    /**
     * There is one flag per direction, so an older and a newer search can run together, but a
     * second search in the same direction is dropped while the first is pending.
     */
    private boolean isNewMessageLoading = false;
    private boolean isOldMessageLoading = false;

    private void searchLocalOldMessage() {
        if (isOldMessageLoading) {
            return;
        }
        isOldMessageLoading = true;
        V2TIMMessageSearchParam v2TIMMessageSearchParam = new V2TIMMessageSearchParam();
        v2TIMMessageSearchParam.setConversationID(mConversationID);
        List<Integer> imageVideoTypeList = new ArrayList<>();
        imageVideoTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        imageVideoTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        v2TIMMessageSearchParam.setMessageTypeList(imageVideoTypeList);
        // The search starts one time unit before the oldest shown item, so that item itself is not
        // fetched again.
        v2TIMMessageSearchParam.setSearchTimePosition(mShowMessageList.get(0).getTime() - 1);
        // 7*24*60*60*2 is 1,209,600, the number of seconds in two weeks. With the oldest item at T
        // = 1,700,000,000, the window reaches back to about 1,698,790,400, and at most 100
        // messages are returned.
        v2TIMMessageSearchParam.setSearchTimePeriod(7 * 24 * 60 * 60 * 2L - 1);
        v2TIMMessageSearchParam.setPageSize(100);
        V2TIMManager.getMessageManager().searchLocalMessages(v2TIMMessageSearchParam, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult v2TIMMessageSearchResult) {
                //获取搜索结果
                if (v2TIMMessageSearchResult != null && v2TIMMessageSearchResult.getMessageSearchResultItems() != null
                        && v2TIMMessageSearchResult.getMessageSearchResultItems().size() > 0) {
                    // Only the first result item is used; the search is limited to
                    // mConversationID.
                    V2TIMMessageSearchResultItem v2TIMMessageSearchResultItem = v2TIMMessageSearchResult.getMessageSearchResultItems().get(0);
                    List<V2TIMMessage> v2TIMMessages = v2TIMMessageSearchResultItem.getMessageList();
                    List<TUIMessageBean> messages = ChatMessageParser.parseMessageList(v2TIMMessages);
                    Collections.reverse(messages);
                    List<PreviewBean> showList = getShowData(messages);
                    // Prepending shifts every existing index up by showList.size(), which the
                    // scroll and position adjustment below compensate for.
                    mShowMessageList.addAll(0, showList);
                    imageVideoAdapter.setListData(mShowMessageList);
                    // Scrolls forward by the number of inserted items so the same item stays on
                    // screen, and shifts lastShowPosition with it, so the new first page loads again.
                    recyclerMessage.scrollToPosition(showList.size());
                    lastShowPosition += showList.size();
                }
                // The flag is cleared after an empty result as well as after a hit, and also on
                // error, so a later visit to the edge page can search again.
                isOldMessageLoading = false;
            }

            @Override
            public void onError(int code, String desc) {
                isOldMessageLoading = false;
            }
        });
    }

    private void searchLocalNewMessage() {
        if (isNewMessageLoading) {
            return;
        }
        isNewMessageLoading = true;
        V2TIMMessageSearchParam v2TIMMessageSearchParam = new V2TIMMessageSearchParam();
        v2TIMMessageSearchParam.setConversationID(mConversationID);
        List<Integer> imageVideoTypeList = new ArrayList<>();
        imageVideoTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        imageVideoTypeList.add(V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO);
        v2TIMMessageSearchParam.setMessageTypeList(imageVideoTypeList);
        // The search runs backwards from the position, so start two weeks after the newest shown item
        v2TIMMessageSearchParam.setSearchTimePosition(mShowMessageList.get(mShowMessageList.size() - 1).getTime() + 7 * 24 * 60 * 60 * 2L);
        // With the newest item at N = 1,700,000,000, the start is 1,701,209,600 and the period is
        // 1,209,599, so the window covers 1,700,000,001 to 1,701,209,600 and starts just after N.
        v2TIMMessageSearchParam.setSearchTimePeriod(7 * 24 * 60 * 60 * 2L - 1);
        v2TIMMessageSearchParam.setPageSize(100);
        V2TIMManager.getMessageManager().searchLocalMessages(v2TIMMessageSearchParam, new V2TIMValueCallback<V2TIMMessageSearchResult>() {
            @Override
            public void onSuccess(V2TIMMessageSearchResult v2TIMMessageSearchResult) {
                //获取搜索结果
                if (v2TIMMessageSearchResult != null && v2TIMMessageSearchResult.getMessageSearchResultItems() != null
                        && v2TIMMessageSearchResult.getMessageSearchResultItems().size() > 0) {
                    V2TIMMessageSearchResultItem v2TIMMessageSearchResultItem = v2TIMMessageSearchResult.getMessageSearchResultItems().get(0);
                    List<V2TIMMessage> v2TIMMessages = v2TIMMessageSearchResultItem.getMessageList();
                    List<TUIMessageBean> messages = ChatMessageParser.parseMessageList(v2TIMMessages);
                    Collections.reverse(messages);
                    List<PreviewBean> showList = getShowData(messages);
                    // Appending leaves existing indices unchanged, so lastShowPosition needs no
                    // shift here.
                    mShowMessageList.addAll(showList);
                    imageVideoAdapter.setListData(mShowMessageList);
                    // Targets the item that was last before the append. For example, 10 items plus
                    // 5 new ones gives 15, and the scroll goes to 9, so the page being viewed
                    // stays put.
                    recyclerMessage.scrollToPosition(mShowMessageList.size() - showList.size() - 1);
                }
                isNewMessageLoading = false;
            }

            @Override
            public void onError(int code, String desc) {
                isNewMessageLoading = false;
            }
        });
    }

    /**
     * Messages that are null, or that are neither image nor video, are skipped, so the output can
     * be shorter than the input. Each entry keeps the message time used by the later time-window
     * searches.
     */
    private List<PreviewBean> getShowData(List<TUIMessageBean> messages) {

        List<PreviewBean> showList = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            TUIMessageBean messageInfo = messages.get(i);
            if (messageInfo != null) {
                PreviewBean previewBean = new PreviewBean();
                previewBean.setTime(messageInfo.getMessageTime());
                previewBean.setMessageID(messageInfo.getId());
                if (messageInfo instanceof ImageMessageBean) {
                    ImageShowBean imageShowBean = new ImageShowBean();
                    imageShowBean.setMessageInfo(messageInfo);
                    previewBean.setImageBean(imageShowBean);
                    previewBean.setType(PreviewBean.TYPE_IMAGE);
                    showList.add(previewBean);
                } else if (messageInfo instanceof VideoMessageBean) {
                    VideoMessageBean videoMessageBean = (VideoMessageBean) messageInfo;
                    VideoShowBean videoShowBean = new VideoShowBean();
                    videoShowBean.setMessageInfo(messageInfo);
                    // The video length is stored as already-formatted text for display.
                    videoShowBean.setDuration(DateTimeUtil.formatSecondsTo00(videoMessageBean.getDuration()));
                    previewBean.setVideoBean(videoShowBean);
                    previewBean.setType(PreviewBean.TYPE_VIDEO);
                    showList.add(previewBean);
                }
            }
        }
        return showList;
    }

    @Override
    public void onBackPressed() {
        // While a video is full screen, Back first leaves full screen and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded to the shared GSY player so playback follows the
        // activity's foreground state.
        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The singleton player is released on destroy so no video keeps playing after the viewer
        // closes.
        GSYVideoManager.releaseAllVideos();
    }
}
