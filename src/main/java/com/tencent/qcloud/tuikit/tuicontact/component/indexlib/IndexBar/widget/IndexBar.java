/*
 * Draws the index letters in equal slices down the view and maps touches back to a letter.
 * Configure it with setPressedShowTextView, setLayoutManager and setNeedRealIndex before
 * setSourceDatas, which sorts the given list in place, keeps it and rebuilds the letter list. A
 * press or drag shows the letter in the popup text view and scrolls the layout manager to the
 * first item with that tag. For that to land on the right row, the adapter must show the same list
 * in the same order.
 */
package com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.bean.BaseIndexBean;
import com.tencent.qcloud.tuikit.tuicontact.component.indexlib.IndexBar.helper.IndexBarDataHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表旁的字母索引条：按住或滑过一个字母时，在提示框里显示它，并把列表滚到这一组的第一项
 */
public class IndexBar extends View {
    private static final List<String> DEFAULT_INDEX = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", IndexBarDataHelper.OTHER_TAG);
    private static final int PRESSED_BACKGROUND = Color.parseColor("#39000000");

    /**
     * Starts as the full A-to-Z plus "#" list, so the bar has letters to draw before any data is
     * set.
     */
    private final List<String> indexDatas = new ArrayList<>(DEFAULT_INDEX);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sorted list whose positions are used for scrolling.
     */
    private List<? extends BaseIndexBean> sourceDatas = new ArrayList<>();
    private boolean needRealIndex;
    private TextView pressedShowTextView;
    private LinearLayoutManager layoutManager;

    public IndexBar(Context context) {
        super(context);
        init();
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.parseColor("#808080"));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public IndexBar setPressedShowTextView(TextView textView) {
        pressedShowTextView = textView;
        return this;
    }

    /**
     * true：只列出数据里有的字母；false：列出 A 到 Z 和 "#"
     */
    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /**
     * 给数据算出索引字母并就地排序（见 IndexBarDataHelper），再按数据更新字母表
     */
    public IndexBar setSourceDatas(List<? extends BaseIndexBean> datas) {
        sourceDatas = datas;
        IndexBarDataHelper.sortSourceDatas(datas);
        indexDatas.clear();
        // needRealIndex is read here, so it must be set before this call to take effect.
        if (!needRealIndex) {
            indexDatas.addAll(DEFAULT_INDEX);
        }
        int topCount = 0;
        for (BaseIndexBean bean : datas) {
            String tag = bean.getBaseIndexTag();
            if (!indexDatas.contains(tag)) {
                // Each tag not yet listed is added: tags of top items go to the front in the order
                // they are met, and other tags go to the end. With the default letters present,
                // only tags outside A to Z and "#" are added; for example, a top item tagged "★"
                // ends up first.
                indexDatas.add(bean.isTop() ? topCount++ : indexDatas.size(), tag);
            }
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indexDatas.isEmpty()) {
            return;
        }
        // Splits the height inside the padding evenly; for example, 540 pixels and 27 letters give
        // slices of 20.
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) indexDatas.size();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres each glyph vertically in its slice: with a slice of 20, an ascent of -11 and a
        // descent of 3, the baseline is 10 + 4 = 14.
        float baseline = itemHeight / 2 - (metrics.ascent + metrics.descent) / 2;
        for (int i = 0; i < indexDatas.size(); i++) {
            canvas.drawText(indexDatas.get(i), getWidth() / 2f, getPaddingTop() + itemHeight * i + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // Returning true for the down event keeps the later move and up events coming to this
            // view.
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(PRESSED_BACKGROUND);
                // Math.max avoids dividing by zero when the letter list is empty; the bounds check
                // below then skips the press.
                float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) Math.max(indexDatas.size(), 1);
                // With 20-pixel slices and no top padding, a touch at y 45 gives index 2, the
                // third letter.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                if (index >= 0 && index < indexDatas.size()) {
                    onIndexPressed(indexDatas.get(index));
                }
                return true;
            default:
                // Any other action, including up and cancel, clears the pressed background and
                // hides the popup.
                setBackgroundColor(Color.TRANSPARENT);
                if (pressedShowTextView != null) {
                    pressedShowTextView.setVisibility(View.GONE);
                }
                return true;
        }
    }

    private void onIndexPressed(String tag) {
        if (pressedShowTextView != null) {
            pressedShowTextView.setText(tag);
            pressedShowTextView.setVisibility(View.VISIBLE);
        }
        if (layoutManager == null) {
            return;
        }
        // Scrolls to the first item carrying the tag; a default letter with no items leaves the
        // list where it is.
        for (int i = 0; i < sourceDatas.size(); i++) {
            if (tag.equals(sourceDatas.get(i).getBaseIndexTag())) {
                layoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
