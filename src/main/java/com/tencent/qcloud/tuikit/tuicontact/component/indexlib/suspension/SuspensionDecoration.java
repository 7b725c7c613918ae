/*
 * Draws group titles on a RecyclerView from the items in datas. getItemOffsets makes room above
 * each item that starts a group, onDraw paints that title in the gap, and onDrawOver pins the
 * topmost visible item's title at the list's top padding. All three decide where a group starts
 * through isGroupFirst, which compares an item's tag with the tag of the item before it. Adapter
 * positions index straight into datas, so datas must match the adapter item for item. setDatas
 * swaps the list and returns this for chaining.
 */
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 列表的分组标题：每组第一项上方画出组的标题，列表顶部悬停当前组的标题，下一组标题到顶时把它推上去
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {
    /**
     * Indexed by adapter position, so it must hold the same items in the same order as the
     * adapter.
     */
    private List<? extends ISuspensionInterface> datas;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int titleHeight;
    private final int textPaddingLeft;

    public SuspensionDecoration(Context context, List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        // Title bar height and text inset in pixels: 30dp and 16dp give 90 and 48 px at density 3.
        titleHeight = (int) (30 * density);
        textPaddingLeft = (int) (16 * density);
        backgroundPaint.setColor(Color.parseColor("#F5F5F5"));
        textPaint.setColor(Color.parseColor("#808080"));
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public SuspensionDecoration setDatas(List<? extends ISuspensionInterface> datas) {
        this.datas = datas;
        return this;
    }

    /**
     * True only when the position is in range, the item shows a title with a non-null tag, and it
     * is either item 0 or its tag differs from the previous item's tag. Tags A, A, B give true,
     * false, true. NO_POSITION (-1) and positions past the end give false.
     */
    private boolean isGroupFirst(int position) {
        if (position < 0 || position >= datas.size() || !datas.get(position).isShowSuspension()
                || datas.get(position).getSuspensionTag() == null) {
            return false;
        }
        return position == 0 || !datas.get(position).getSuspensionTag().equals(datas.get(position - 1).getSuspensionTag());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the first item of a group is pushed down by titleHeight, which leaves the gap that
        // onDraw fills.
        if (isGroupFirst(parent.getChildAdapterPosition(view))) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupFirst(position)) {
                // The title sits directly above the child's top margin, so its bottom edge is the
                // child's top minus that margin.
                int bottom = child.getTop() - ((RecyclerView.LayoutParams) child.getLayoutParams()).topMargin;
                drawTitle(canvas, parent, bottom - titleHeight, datas.get(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        // Only the topmost attached child decides the pinned title, and none is drawn if that item
        // is out of range or hides its title.
        if (position < 0 || position >= datas.size() || !datas.get(position).isShowSuspension()) {
            return;
        }
        String tag = datas.get(position).getSuspensionTag();
        int top = parent.getPaddingTop();
        // 下一组的标题到顶时，把当前悬停的标题推上去
        if (isGroupFirst(position + 1) && first.getBottom() < top + titleHeight) {
            // With titleHeight 90 and top padding 0, a first child whose bottom is at 40 gets its
            // title drawn from -50 to 40, so the title slides up as the next one rises.
            top = first.getBottom() - titleHeight;
        }
        drawTitle(canvas, parent, top, tag);
    }

    private void drawTitle(Canvas canvas, RecyclerView parent, int top, String tag) {
        // The background spans the list width inside its left and right padding.
        canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + titleHeight, backgroundPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent from the bar's middle
        // centres the glyphs vertically in the bar.
        float baseline = top + titleHeight / 2f - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(tag, parent.getPaddingLeft() + textPaddingLeft, baseline, textPaint);
    }
}
