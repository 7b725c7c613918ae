/*
 * Shows search results in a RecyclerView, one row per SearchDataBean with an avatar, a title, a
 * subtitle with the keyword colored, and a time. The search screen pushes data through the
 * ISearchMoreMsgAdapter callbacks. onDataSourceChanged replaces the whole list and redraws it,
 * while onTotalCountChanged only records a count for getTotalCount. setText sets the keyword that
 * highlight colors when each row is bound. Row taps go to the registered onItemClickListener
 * together with the row position.
 */
package com.tencent.qcloud.tuikit.tuisearch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuicore.util.DateTimeUtil;
import com.tencent.qcloud.tuicore.util.ScreenUtil;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationIconView;
import com.tencent.qcloud.tuikit.tuisearch.R;
import com.tencent.qcloud.tuikit.tuisearch.bean.SearchDataBean;
import com.tencent.qcloud.tuikit.tuisearch.interfaces.ISearchMoreMsgAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 搜索结果列表：每行头像、标题、内容（关键词高亮）和时间
 */
public class SearchMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ISearchMoreMsgAdapter {
    /**
     * Color applied to every keyword match in a subtitle.
     */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#125DFF");

    private final Context context;
    /**
     * Owned by the adapter; onDataSourceChanged copies the caller's elements into it.
     * getDataSource returns this same list, so changes made through it only show after the next
     * notify.
     */
    private final List<SearchDataBean> dataSource = new ArrayList<>();
    /**
     * Kept apart from dataSource: getItemCount uses only dataSource.size(), and nothing in the
     * rows shows this count.
     */
    private int totalCount;
    private String highlightText;
    private onItemClickListener onItemClickListener;

    public SearchMessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * SearchMessageActivity 只用这两个方法隐藏会话标题行；本应用的结果列表没有标题行，只刷新列表
     */
    public void setSearchDataBean(SearchDataBean searchDataBean) {
        notifyDataSetChanged();
    }

    public void setConversationVisible(boolean visible) {
        notifyDataSetChanged();
    }

    /**
     * 要高亮的关键词，null 不高亮
     */
    public void setText(String text) {
        // Redraws every row, because the highlight is applied at bind time and not stored in the
        // data.
        highlightText = text;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        onItemClickListener = listener;
    }

    public List<SearchDataBean> getDataSource() {
        return dataSource;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onDataSourceChanged(List<SearchDataBean> list) {
        // Clearing before addAll replaces the rows rather than appending to them. An empty list
        // leaves no rows, and a null list throws from addAll.
        dataSource.clear();
        dataSource.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onTotalCountChanged(int totalCount) {
        // No notify here, because the count does not change what any row shows.
        this.totalCount = totalCount;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.search_message_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchDataBean bean = dataSource.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        // A throwaway ConversationInfo is built only so that ConversationIconView can draw this
        // row's avatar.
        ConversationInfo icon = new ConversationInfo();
        icon.setId(bean.getIconId());
        // A row gets a group icon only when it is a group result whose icon id equals its chat id.
        // For example, isGroup with iconId "g1" and chatId "g1" gives a group icon, while iconId
        // "u1" gives an individual one.
        icon.setGroup(bean.isGroup() && TextUtils.equals(bean.getIconId(), bean.getChatId()));
        List<Object> iconUrlList = new ArrayList<>();
        // A non-group row always gets its URL added, even an empty one. A group with no icon URL
        // gets an empty list.
        if (!TextUtils.isEmpty(bean.getIconUrl()) || !icon.isGroup()) {
            iconUrlList.add(bean.getIconUrl());
        }
        icon.setIconUrlList(iconUrlList);
        // A 4dp corner radius, converted to pixels.
        itemHolder.iconView.setRadius(ScreenUtil.dip2px(4));
        itemHolder.iconView.setConversation(icon);
        itemHolder.titleView.setText(bean.getTitle());
        itemHolder.subTitleView.setText(highlight(bean.getSubTitle()));
        // The timestamp is in seconds and is multiplied by 1000 for Date, so 5 becomes 5000 ms. A
        // value of 0 means there is no time, and the view is left blank.
        itemHolder.timeView.setText(bean.getTimestamp() == 0 ? "" : DateTimeUtil.getTimeFormatText(new Date(bean.getTimestamp() * 1000)));
        // The listener is read at click time, so setOnItemClickListener can still be called after
        // the rows are bound; the position passed is the one from this bind.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v, position);
            }
        });
    }

    /**
     * Returns the text unchanged when either the text or the keyword is empty. Otherwise it colors
     * each case-sensitive occurrence; for example, "abab" with "ab" gets spans [0,2) and [2,4).
     */
    private CharSequence highlight(String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(highlightText)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        int start = text.indexOf(highlightText);
        while (start >= 0) {
            spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + highlightText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes at the end of the previous match, so overlapping matches are
            // skipped: "aaa" with "aa" colors only 0–2. Because the keyword is non-empty, start
            // always moves forward and the loop ends.
            start = text.indexOf(highlightText, start + highlightText.length());
        }
        return spannable;
    }

    public interface onItemClickListener {
        void onClick(View itemView, int position);
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not search the layout
     * again.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        final ConversationIconView iconView;
        final TextView titleView;
        final TextView subTitleView;
        final TextView timeView;

        ItemHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.search_item_icon);
            titleView = itemView.findViewById(R.id.search_item_title);
            subTitleView = itemView.findViewById(R.id.search_item_sub_title);
            timeView = itemView.findViewById(R.id.search_item_time);
        }
    }
}
