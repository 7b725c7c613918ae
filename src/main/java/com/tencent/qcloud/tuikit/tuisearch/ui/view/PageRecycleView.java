/*
 * A RecyclerView that asks an OnLoadMoreHandler for the next page when scrolling settles on the
 * last item, unless the handler's isListEnd reports there is nothing more.
 */
package com.tencent.qcloud.tuikit.tuisearch.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 分页列表：停止滚动时最后一项完整露出、且还没到最后一页，就请求下一页
 */
public class PageRecycleView extends RecyclerView {
    private OnLoadMoreHandler loadMoreHandler;

    public PageRecycleView(Context context) {
        super(context);
    }

    public PageRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadMoreMessageHandler(OnLoadMoreHandler handler) {
        loadMoreHandler = handler;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling stops, and only with a LinearLayoutManager, an adapter and a
        // handler all set.
        if (state != SCROLL_STATE_IDLE || loadMoreHandler == null || !(getLayoutManager() instanceof LinearLayoutManager)
                || getAdapter() == null) {
            return;
        }
        int lastPosition = ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
        // With 10 items, position 9 must be fully on screen; -1, meaning no item is fully visible,
        // never triggers a load.
        if (lastPosition >= 0 && lastPosition == getAdapter().getItemCount() - 1 && !loadMoreHandler.isListEnd(lastPosition)) {
            loadMoreHandler.loadMore();
        }
    }

    /**
     * isListEnd receives the last fully visible position, so the handler can compare it with its
     * known total.
     */
    public interface OnLoadMoreHandler {
        void loadMore();

        boolean isListEnd(int position);
    }
}
